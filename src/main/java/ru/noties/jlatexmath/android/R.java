package ru.noties.jlatexmath.android;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int jlmv_alignHorizontal = 0x7f040297;
        public static final int jlmv_alignVertical = 0x7f040298;
        public static final int jlmv_background = 0x7f040299;
        public static final int jlmv_latex = 0x7f04029a;
        public static final int jlmv_textColor = 0x7f04029b;
        public static final int jlmv_textSize = 0x7f04029c;
    }
    public static final class id {
        private id() {}

        public static final int center = 0x7f09012b;
        public static final int end = 0x7f090233;
        public static final int start = 0x7f090620;
    }
    public static final class styleable {
        private styleable() {}

        public static final int[] JLatexMathView = {
            0x7f040297, 0x7f040298, 0x7f040299, 0x7f04029a,
            0x7f04029b, 0x7f04029c
        };
        public static final int JLatexMathView_jlmv_alignHorizontal = 0;
        public static final int JLatexMathView_jlmv_alignVertical = 1;
        public static final int JLatexMathView_jlmv_background = 2;
        public static final int JLatexMathView_jlmv_latex = 3;
        public static final int JLatexMathView_jlmv_textColor = 4;
        public static final int JLatexMathView_jlmv_textSize = 5;
    }
}
