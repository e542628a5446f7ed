/*
 * Holds one static parser rule set, built once at class load from a result-rules group, a
 * next-page-rules group with a true flag and a verified-rules group, and hands the same instance
 * out through the singleton's getter.
 */
package app.bot.session;

import com.lanmerex.search.domain.CyvoVanNextPageParserRules;
import com.lanmerex.search.domain.CyvoVanParserRules;
import com.lanmerex.search.domain.CyvoVanResultParserRules;
import com.lanmerex.search.domain.CyvoVanVerifiedParserRules;

import o0OOoO0o.OooOOo_2;

public final class SearchRules {

    public static final SearchRules INSTANCE = new SearchRules();

    /**
     * Arguments follow the rule constructors' parameter order, so moving a list shifts it into
     * another rule slot.
     */
    private static final CyvoVanParserRules parserRules = new CyvoVanParserRules(new CyvoVanResultParserRules(OooOOo_2.OooOOO("t.me", "telegram.me"), OooOOo_2.OooO0Oo("doc.id"), OooOOo_2.OooOOO("ad=", "cid=", "kw", "buyad"), OooOOo_2.OooOOO("广告", "购买广告", "buyad"), OooOOo_2.OooOOO("广告", "购买广告", "buyad", "热搜：", "热搜:", "大家都在搜", "点击小图标按钮", "精准筛选")), new CyvoVanNextPageParserRules(OooOOo_2.OooOOO("下一页", "下页", "下一頁", "下頁", "next", "\u27a1\ufe0f", "\u27a1", "\u25b6", "\u23ed", "\u00bb", "\u203a"), OooOOo_2.OooOOO("search_next", "next"), OooOOo_2.OooOOO("购买广告", "buyad"), OooOOo_2.OooOOO("buyad", "s:ad"), true), new CyvoVanVerifiedParserRules(OooOOo_2.OooOO0O()));

    private SearchRules() {
    }

    public final CyvoVanParserRules getParserRules() {
        return parserRules;
    }
}
