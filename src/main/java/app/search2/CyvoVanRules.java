/*
 * Singleton holding one fixed CyvoVanParserRules, built once in the static initializer and
 * returned by getDefaultRules, so every caller shares the same instance. It bundles result-parser
 * rules, next-page parser rules and verified-parser rules, and the verified group is always an
 * empty list.
 */
package app.search2;

import com.lanmerex.search.domain.CyvoVanNextPageParserRules;
import com.lanmerex.search.domain.CyvoVanParserRules;
import com.lanmerex.search.domain.CyvoVanResultParserRules;
import com.lanmerex.search.domain.CyvoVanVerifiedParserRules;

import util.ListUtils;
import collections.MediaInfoFactory;

public final class CyvoVanRules {
    public static final CyvoVanParserRules defaultRules;

    public static final CyvoVanRules INSTANCE = new CyvoVanRules();

    static {
        // The result group starts with the hosts t.me and telegram.me, then a doc.id entry and
        // three token lists that all include buyad. The next-page group lists candidate words in
        // several languages and symbols, then the tokens search_next and next, then two lists
        // containing buyad, and ends with a true flag.
        CyvoVanParserRules cyvoVanParserRules = new CyvoVanParserRules(
                new CyvoVanResultParserRules(
                        ListUtils.listOf("t.me", "telegram.me"),
                        MediaInfoFactory.create("doc.id"),
                        ListUtils.listOf("ad=", "cid=", "kw", "buyad"),
                        ListUtils.listOf("广告", "购买广告", "buyad"),
                        ListUtils.listOf("广告", "购买广告", "buyad", "热搜：", "热搜:", "大家都在搜", "点击小图标按钮", "精准筛选")
                ),
                new CyvoVanNextPageParserRules(
                        ListUtils.listOf("下一页", "下页", "下一頁", "下頁", "next", "\u27a1\ufe0f", "\u27a1", "\u25b6", "\u23ed", "\u00bb", "\u203a"),
                        ListUtils.listOf("search_next", "next"),
                        ListUtils.listOf("购买广告", "buyad"),
                        ListUtils.listOf("buyad", "s:ad"),
                        true
                ),
                new CyvoVanVerifiedParserRules(ListUtils.emptyList())
        );
        defaultRules = cyvoVanParserRules;
    }

    private CyvoVanRules() {
    }

    public static CyvoVanParserRules getDefaultRules() {
        return defaultRules;
    }
}
