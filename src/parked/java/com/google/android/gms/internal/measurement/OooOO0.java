/*
 * Wraps a Double as a runtime value. Its string form follows script-style number printing, with
 * plain digits for moderate exponents and exponent notation otherwise. Its truth value is false
 * only for zero and NaN.
 */
package com.google.android.gms.internal.measurement;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;

public final class OooOO0 implements OooOOo_2 {
    private final Double OooOOOO;

    public OooOO0(Double d) {
        // A null argument is stored as NaN.
        if (d == null) {
            this.OooOOOO = Double.valueOf(Double.NaN);
        } else {
            this.OooOOOO = d;
        }
    }

    @Override
    public final OooOOo_2 OooO0O0(String str, o000Oooo_2 executionContext, List list) {
        if ("toString".equals(str)) {
            return new OooOo0O_2(zzi());
        }
        str = String.format("%s.%s is not a function.", new Object[]{zzi(), str});
        throw new IllegalArgumentException(str);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof OooOO0)) {
            return false;
        }
        // Double.equals treats NaN as equal to NaN and 0.0 as different from -0.0.
        return this.OooOOOO.equals(((OooOO0) obj).OooOOOO);
    }

    @Override
    public final int hashCode() {
        return this.OooOOOO.hashCode();
    }

    @Override
    public final String toString() {
        return zzi();
    }

    @Override
    public final OooOOo_2 zzd() {
        return new OooOO0(this.OooOOOO);
    }

    @Override
    public final String zzi() {
        if (Double.isNaN(this.OooOOOO.doubleValue())) {
            return "NaN";
        }
        if (Double.isInfinite(this.OooOOOO.doubleValue())) {
            if (this.OooOOOO.doubleValue() > 0.0d) {
                return "Infinity";
            }
            return "-Infinity";
        }
        int precision;
        // Stripping trailing zeros leaves only significant digits in the count; for 100.0 it
        // leaves 1E+2 with scale -2.
        BigDecimal decimal = BigDecimal.valueOf(this.OooOOOO.doubleValue()).stripTrailingZeros();
        DecimalFormat decimalFormat = new DecimalFormat("0E0");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        // With a positive scale, the precision sets the fraction digits, so 1.5 gives precision 2
        // and prints 1.5E0. A nonpositive scale gives a negative minimum, which DecimalFormat
        // raises to zero, so 100 prints 1E2.
        if (decimal.scale() > 0) {
            precision = decimal.precision();
        } else {
            precision = decimal.scale();
        }
        decimalFormat.setMinimumFractionDigits(precision - 1);
        String format = decimalFormat.format(decimal);
        int indexOf = format.indexOf("E");
        // Exponent 0 from 1.5 and exponent 2 from 100 give the plain strings 1.5 and 100, while
        // 1E21 becomes 1e+21 and 1.5E-7 becomes 1.5e-7.
        if (indexOf > 0) {
            // Plain notation for exponents between -7 and 21, otherwise "e+"/"e-" notation
            indexOf = Integer.parseInt(format.substring(indexOf + 1));
            if ((indexOf < 0 && indexOf > -7) || (indexOf >= 0 && indexOf < 21)) {
                format = decimal.toPlainString();
            } else {
                format = format.replace("E-", "e-").replace("E", "e+");
            }
        }
        return format;
    }

    @Override
    public final Double zzh() {
        return this.OooOOOO;
    }

    @Override
    public final Boolean zzg() {
        return Boolean.valueOf(!Double.isNaN(this.OooOOOO.doubleValue()) && this.OooOOOO.doubleValue() != 0.0d);
    }

    @Override
    public final Iterator zzl() {
        return null;
    }
}
