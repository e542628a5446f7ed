/*
 * Holds fixed lookup data for reading attributes: integer arrays of ids, each one a set of
 * attributes that is read together, and integer positions that pick one attribute out of such a
 * set. A reader passes one array and then takes the value found at one of the positions, so an
 * id's position in its array is the only link between the two groups of fields. No code here pairs
 * a position constant with an array; that pairing is kept wherever the attributes are read.
 * Everything is static and set up when the class loads, and the class has no methods and, being
 * abstract, is not instantiated. Because positions count from the start of each array, an array's
 * order and the index values that refer to it must be changed together.
 */
package app.attrs;

/**
 * Attribute sets (resource ids) and the positions of single attributes inside those sets.
 */
public abstract class AttrIds {
    /**
     * Index constants count from zero within their own set, so 0 names the first id of whichever
     * array it is used with. Nothing here records which array a constant belongs to: used with
     * another array it reads a different attribute, and indexing an array directly with a value at
     * or past its length throws ArrayIndexOutOfBoundsException.
     */
    public static final int attrIndex1 = 0;
    public static final int attrIndex2 = 2;
    /**
     * The values are not listed in rising order: attrIndex2 is 2 while attrIndex3 is 1. A
     * constant's value cannot be inferred from its neighbours or from the number in its name, so
     * each must be checked against its own set.
     */
    public static final int attrIndex3 = 1;
    public static final int attrIndex4 = 3;
    public static final int attrIndex5 = 4;
    public static final int attrIndex6 = 6;
    public static final int attrIndex7 = 5;
    public static final int attrIndex8 = 7;
    /**
     * attrIndex9 repeats the 2 of attrIndex2, and attrIndex10 repeats the 0 of attrIndex1. Each
     * set numbers its ids separately, so equal values in different constants do not imply the same
     * attribute, and folding two such constants into one would tie together positions in unrelated
     * sets.
     */
    public static final int attrIndex9 = 2;
    public static final int attrIndex10 = 0;
    public static final int attrIndex11 = 1;
    public static final int attrIndex12 = 0;
    /**
     * A position of 11 needs a set of at least 12 ids. attrs19, attrs21, attrs52, attrs58, attrs73
     * and attrs126 each hold exactly 12, so in any of them 11 is the last position and 12 would
     * already be out of range.
     */
    public static final int attrIndex13 = 11;
    public static final int attrIndex14 = 4;
    public static final int attrIndex15 = 1;
    public static final int attrIndex16 = 2;
    public static final int attrIndex17 = 3;
    public static final int attrIndex18 = 5;
    public static final int attrIndex19 = 6;
    public static final int attrIndex20 = 8;
    public static final int attrIndex21 = 7;
    public static final int attrIndex22 = 9;
    public static final int attrIndex23 = 10;
    public static final int attrIndex24 = 0;
    public static final int attrIndex25 = 1;
    public static final int attrIndex26 = 0;
    public static final int attrIndex27 = 1;
    public static final int attrIndex28 = 2;
    public static final int attrIndex29 = 3;
    public static final int attrIndex30 = 4;
    public static final int attrIndex31 = 5;
    public static final int attrIndex32 = 6;
    public static final int attrIndex33 = 7;
    public static final int attrIndex34 = 8;
    public static final int attrIndex35 = 9;
    public static final int attrIndex36 = 11;
    public static final int attrIndex37 = 10;
    public static final int attrIndex38 = 12;
    public static final int attrIndex39 = 13;
    public static final int attrIndex40 = 7;
    public static final int attrIndex41 = 6;
    public static final int attrIndex42 = 6;
    /**
     * A position of 24 needs at least 25 ids. attrs119 has 26 and attrs124 has 30, so 24 falls
     * inside both, while attrs23 with 19 ids is too short for it.
     */
    public static final int attrIndex43 = 24;
    public static final int attrIndex44 = 15;
    public static final int attrIndex45 = 12;
    public static final int attrIndex46 = 13;
    public static final int attrIndex47 = 14;
    public static final int attrIndex48 = 17;
    public static final int attrIndex49 = 16;
    public static final int attrIndex50 = 18;
    public static final int attrIndex51 = 19;
    public static final int attrIndex52 = 20;
    public static final int attrIndex53 = 22;
    public static final int attrIndex54 = 23;
    public static final int attrIndex55 = 31;
    public static final int attrIndex56 = 28;
    public static final int attrIndex57 = 25;
    public static final int attrIndex58 = 29;
    public static final int attrIndex59 = 33;
    public static final int attrIndex60 = 32;
    public static final int attrIndex61 = 34;
    public static final int attrIndex62 = 35;
    public static final int attrIndex63 = 37;
    public static final int attrIndex64 = 36;
    public static final int attrIndex65 = 39;
    public static final int attrIndex66 = 21;
    public static final int attrIndex67 = 0;
    public static final int attrIndex68 = 40;
    public static final int attrIndex69 = 41;
    public static final int attrIndex70 = 27;
    public static final int attrIndex71 = 1;
    public static final int attrIndex72 = 2;
    public static final int attrIndex73 = 3;
    public static final int attrIndex74 = 26;
    public static final int attrIndex75 = 4;
    public static final int attrIndex76 = 5;
    public static final int attrIndex77 = 6;
    public static final int attrIndex78 = 1;
    public static final int attrIndex79 = 2;
    public static final int attrIndex80 = 2;
    public static final int attrIndex81 = 0;
    public static final int attrIndex82 = 0;
    public static final int attrIndex83 = 3;
    public static final int attrIndex84 = 4;
    public static final int attrIndex85 = 5;
    public static final int attrIndex86 = 30;
    public static final int attrIndex87 = 7;
    public static final int attrIndex88 = 1;
    public static final int attrIndex89 = 9;
    public static final int attrIndex90 = 10;
    public static final int attrIndex91 = 11;
    public static final int attrIndex92 = 11;
    public static final int attrIndex93 = 12;
    public static final int attrIndex94 = 16;
    public static final int attrIndex95 = 0;
    public static final int attrIndex96 = 13;
    public static final int attrIndex97 = 14;
    public static final int attrIndex98 = 15;
    public static final int attrIndex99 = 17;
    public static final int attrIndex100 = 18;
    public static final int attrIndex101 = 1;
    public static final int attrIndex102 = 19;
    public static final int attrIndex103 = 20;
    public static final int attrIndex104 = 21;
    public static final int attrIndex105 = 22;
    public static final int attrIndex106 = 0;
    public static final int attrIndex107 = 1;
    public static final int attrIndex108 = 1;
    public static final int attrIndex109 = 0;
    public static final int attrIndex110 = 0;
    public static final int attrIndex111 = 1;
    public static final int attrIndex112 = 3;
    public static final int attrIndex113 = 2;
    public static final int attrIndex114 = 4;
    public static final int attrIndex115 = 5;
    public static final int attrIndex116 = 3;
    public static final int attrIndex117 = 12;
    public static final int attrIndex118 = 10;
    public static final int attrIndex119 = 7;
    public static final int attrIndex120 = 11;
    public static final int attrIndex121 = 15;
    public static final int attrIndex122 = 0;
    public static final int attrIndex123 = 0;
    public static final int attrIndex124 = 1;
    public static final int attrIndex125 = 16;
    public static final int attrIndex126 = 0;
    public static final int attrIndex127 = 1;
    public static final int attrIndex128 = 2;
    public static final int attrIndex129 = 0;
    public static final int attrIndex130 = 1;
    public static final int attrIndex131 = 0;
    public static final int attrIndex132 = 2;
    public static final int attrIndex133 = 16;
    public static final int attrIndex134 = 7;
    public static final int attrIndex135 = 4;
    public static final int attrIndex136 = 5;
    public static final int attrIndex137 = 6;
    public static final int attrIndex138 = 9;
    public static final int attrIndex139 = 8;
    public static final int attrIndex140 = 10;
    public static final int attrIndex141 = 12;
    public static final int attrIndex142 = 11;
    public static final int attrIndex143 = 13;
    public static final int attrIndex144 = 14;
    public static final int attrIndex145 = 1;
    public static final int attrIndex146 = 20;
    public static final int attrIndex147 = 19;
    public static final int attrIndex148 = 2;
    public static final int attrIndex149 = 1;
    public static final int attrIndex150 = 4;
    public static final int attrIndex151 = 3;
    public static final int attrIndex152 = 6;
    public static final int attrIndex153 = 7;
    public static final int attrIndex154 = 8;
    public static final int attrIndex155 = 9;
    public static final int attrIndex156 = 0;
    public static final int attrIndex157 = 17;
    public static final int attrIndex158 = 1;
    public static final int attrIndex159 = 0;
    public static final int attrIndex160 = 2;
    public static final int attrIndex161 = 4;
    public static final int attrIndex162 = 3;
    public static final int attrIndex163 = 5;
    public static final int attrIndex164 = 7;
    public static final int attrIndex165 = 6;
    public static final int attrIndex166 = 8;
    public static final int attrIndex167 = 9;
    public static final int attrIndex168 = 4;
    public static final int attrIndex169 = 2;
    public static final int attrIndex170 = 1;
    public static final int attrIndex171 = 3;
    public static final int attrIndex172 = 6;
    public static final int attrIndex173 = 5;
    public static final int attrIndex174 = 10;
    public static final int attrIndex175 = 11;
    public static final int attrIndex176 = 0;
    public static final int attrIndex177 = 1;
    public static final int attrIndex178 = 0;
    public static final int attrIndex179 = 1;
    public static final int attrIndex180 = 0;
    public static final int attrIndex181 = 1;
    public static final int attrIndex182 = 1;
    public static final int attrIndex183 = 2;
    public static final int attrIndex184 = 10;
    public static final int attrIndex185 = 0;
    public static final int attrIndex186 = 1;
    public static final int attrIndex187 = 2;
    public static final int attrIndex188 = 0;
    public static final int attrIndex189 = 1;
    public static final int attrIndex190 = 2;
    public static final int attrIndex191 = 0;
    public static final int attrIndex192 = 2;
    public static final int attrIndex193 = 1;
    public static final int attrIndex194 = 3;
    public static final int attrIndex195 = 4;
    public static final int attrIndex196 = 2;
    public static final int attrIndex197 = 0;
    public static final int attrIndex198 = 1;
    public static final int attrIndex199 = 4;
    public static final int attrIndex200 = 3;
    public static final int attrIndex201 = 5;
    public static final int attrIndex202 = 6;
    public static final int attrIndex203 = 8;
    public static final int attrIndex204 = 7;
    public static final int attrIndex205 = 9;
    public static final int attrIndex206 = 0;
    public static final int attrIndex207 = 12;
    public static final int attrIndex208 = 13;
    public static final int attrIndex209 = 1;
    public static final int attrIndex210 = 1;
    public static final int attrIndex211 = 0;
    public static final int attrIndex212 = 4;
    public static final int attrIndex213 = 5;
    public static final int attrIndex214 = 6;
    public static final int attrIndex215 = 7;
    public static final int attrIndex216 = 8;
    public static final int attrIndex217 = 9;
    public static final int attrIndex218 = 10;
    public static final int attrIndex219 = 12;
    public static final int attrIndex220 = 13;
    public static final int attrIndex221 = 15;
    public static final int attrIndex222 = 14;
    public static final int attrIndex223 = 16;
    public static final int attrIndex224 = 17;
    public static final int attrIndex225 = 9;
    public static final int attrIndex226 = 18;
    public static final int attrIndex227 = 11;
    public static final int attrIndex228 = 19;
    public static final int attrIndex229 = 32;
    public static final int attrIndex230 = 21;
    public static final int attrIndex231 = 11;
    public static final int attrIndex232 = 20;
    public static final int attrIndex233 = 24;
    public static final int attrIndex234 = 23;
    public static final int attrIndex235 = 22;
    public static final int attrIndex236 = 25;
    public static final int attrIndex237 = 29;
    public static final int attrIndex238 = 26;
    public static final int attrIndex239 = 30;
    public static final int attrIndex240 = 33;
    public static final int attrIndex241 = 0;
    public static final int attrIndex242 = 0;
    public static final int attrIndex243 = 3;
    public static final int attrIndex244 = 0;
    public static final int attrIndex245 = 0;
    public static final int attrIndex246 = 1;
    public static final int attrIndex247 = 2;
    public static final int attrIndex248 = 4;
    public static final int attrIndex249 = 3;
    public static final int attrIndex250 = 5;
    public static final int attrIndex251 = 6;
    public static final int attrIndex252 = 29;
    public static final int attrIndex253 = 6;
    public static final int attrIndex254 = 8;
    public static final int attrIndex255 = 9;
    public static final int attrIndex256 = 0;
    public static final int attrIndex257 = 3;
    public static final int attrIndex258 = 2;
    public static final int attrIndex259 = 5;
    public static final int attrIndex260 = 7;
    public static final int attrIndex261 = 3;
    public static final int attrIndex262 = 0;
    public static final int attrIndex263 = 0;
    public static final int attrIndex264 = 1;
    public static final int attrIndex265 = 2;
    public static final int attrIndex266 = 4;
    public static final int attrIndex267 = 10;
    public static final int attrIndex268 = 5;
    public static final int attrIndex269 = 8;
    public static final int attrIndex270 = 10;
    public static final int attrIndex271 = 9;
    public static final int attrIndex272 = 11;
    public static final int attrIndex273 = 12;
    public static final int attrIndex274 = 16;
    public static final int attrIndex275 = 14;
    public static final int attrIndex276 = 15;
    public static final int attrIndex277 = 18;
    public static final int attrIndex278 = 17;
    public static final int attrIndex279 = 19;
    public static final int attrIndex280 = 20;
    public static final int attrIndex281 = 21;
    public static final int attrIndex282 = 22;
    public static final int attrIndex283 = 0;
    public static final int attrIndex284 = 24;
    public static final int attrIndex285 = 25;
    public static final int attrIndex286 = 4;
    public static final int attrIndex287 = 2;
    public static final int attrIndex288 = 5;
    public static final int attrIndex289 = 7;
    public static final int attrIndex290 = 6;
    public static final int attrIndex291 = 8;
    public static final int attrIndex292 = 1;
    public static final int attrIndex293 = 31;
    public static final int attrIndex294 = 10;
    public static final int attrIndex295 = 9;
    public static final int attrIndex296 = 12;
    public static final int attrIndex297 = 14;
    public static final int attrIndex298 = 0;
    public static final int attrIndex299 = 0;
    public static final int attrIndex300 = 2;
    public static final int attrIndex301 = 1;
    public static final int attrIndex302 = 4;
    public static final int attrIndex303 = 5;
    public static final int attrIndex304 = 11;
    public static final int attrIndex305 = 8;
    public static final int attrIndex306 = 9;
    public static final int attrIndex307 = 10;
    public static final int attrIndex308 = 13;
    public static final int attrIndex309 = 12;
    public static final int attrIndex310 = 15;
    public static final int attrIndex311 = 18;
    public static final int attrIndex312 = 16;
    public static final int attrIndex313 = 19;
    public static final int attrIndex314 = 20;
    public static final int attrIndex315 = 22;
    public static final int attrIndex316 = 21;
    public static final int attrIndex317 = 14;
    public static final int attrIndex318 = 6;
    public static final int attrIndex319 = 7;
    public static final int attrIndex320 = 8;
    public static final int attrIndex321 = 23;
    public static final int attrIndex322 = 24;
    public static final int attrIndex323 = 26;
    public static final int attrIndex324 = 25;
    public static final int attrIndex325 = 27;
    public static final int attrIndex326 = 28;
    /**
     * A position of 61 needs at least 62 ids, which only the largest sets here reach, such as
     * attrs18 with 127 ids, attrs122 with 67 and attrs61 with 76.
     */
    public static final int attrIndex327 = 61;
    public static final int attrIndex328 = 40;
    public static final int attrIndex329 = 30;
    public static final int attrIndex330 = 31;
    public static final int attrIndex331 = 8;
    public static final int attrIndex332 = 34;
    public static final int attrIndex333 = 36;
    public static final int attrIndex334 = 39;
    public static final int attrIndex335 = 37;
    public static final int attrIndex336 = 35;
    public static final int attrIndex337 = 41;
    public static final int attrIndex338 = 42;
    public static final int attrIndex339 = 43;
    public static final int attrIndex340 = 45;
    public static final int attrIndex341 = 50;
    public static final int attrIndex342 = 47;
    public static final int attrIndex343 = 46;
    public static final int attrIndex344 = 48;
    public static final int attrIndex345 = 49;
    public static final int attrIndex346 = 52;
    public static final int attrIndex347 = 51;
    public static final int attrIndex348 = 53;
    public static final int attrIndex349 = 57;
    public static final int attrIndex350 = 58;
    public static final int attrIndex351 = 59;
    public static final int attrIndex352 = 60;
    /**
     * 64 is the largest position declared in this class. It needs a set of at least 65 ids;
     * attrs122 with 67 ids has 64 as its third-to-last position, and attrs18 with 127 ids has room
     * well beyond it.
     */
    public static final int attrIndex353 = 64;
    public static final int attrIndex354 = 62;
    public static final int attrIndex355 = 63;
    public static final int attrIndex356 = 0;
    public static final int attrIndex357 = 1;
    public static final int attrIndex358 = 2;
    public static final int attrIndex359 = 6;
    public static final int attrIndex360 = 44;
    public static final int attrIndex361 = 54;
    public static final int attrIndex362 = 7;
    public static final int attrIndex363 = 8;
    public static final int attrIndex364 = 14;
    public static final int attrIndex365 = 38;
    public static final int attrIndex366 = 1;
    public static final int attrIndex367 = 23;
    public static final int attrIndex368 = 0;
    public static final int attrIndex369 = 6;
    public static final int attrIndex370 = 2;
    public static final int attrIndex371 = 3;
    public static final int attrIndex372 = 13;
    public static final int attrIndex373 = 3;
    public static final int attrIndex374 = 3;
    public static final int attrIndex375 = 4;
    public static final int attrIndex376 = 5;
    public static final int attrIndex377 = 4;
    public static final int attrIndex378 = 16;
    public static final int attrIndex379 = 2;
    public static final int attrIndex380 = 15;
    public static final int attrIndex381 = 3;
    public static final int attrIndex382 = 9;
    public static final int attrIndex383 = 32;
    public static final int attrIndex384 = 17;
    public static final int attrIndex385 = 33;
    public static final int attrIndex386 = 15;
    /**
     * Every index field is a static final int with a constant initializer, so the Java compiler
     * copies its value into the code that reads it. Changing a value here takes effect in that
     * code only after it is recompiled too.
     */
    public static final int attrIndex387 = 7;

    /**
     * Each array lists its ids in ascending numeric order, and an index constant refers to an id
     * by where it sits in that order. In attrs1, 2130968651 is at position 0 and 2130969966 at 28,
     * the last of its 29 ids. Inserting or removing an id shifts every later position by one, so
     * every index constant aimed at this set must move with it.
     */
    public static final int[] attrs1 = {2130968651, 2130968658, 2130968659, 2130968942, 2130968943, 2130968944, 2130968945,
            2130968946, 2130968947, 2130968985, 2130969004, 2130969005, 2130969043, 2130969161, 2130969168,
            2130969174, 2130969175, 2130969179, 2130969198, 2130969220, 2130969377, 2130969524, 2130969585,
            2130969593, 2130969594, 2130969798, 2130969802, 2130969952, 2130969966};
    /**
     * attrs2 holds a single id, so its only position is 0. The field is final but the array is
     * not: final fixes only the reference, so writing an element would change the set for every
     * reader of this shared static array, and the contents must be treated as read-only.
     */
    public static final int[] attrs2 = {16842931};
    public static final int[] attrs3 = {16843071};
    /**
     * attrs4 is empty, so it has no position at all and no index constant can be applied to it;
     * indexing it directly throws ArrayIndexOutOfBoundsException even at 0.
     */
    public static final int[] attrs4 = {};
    /**
     * attrs5 has the same ids as attrs1 at positions 0 and 1, but its third id is 2130968877 where
     * attrs1 has 2130968659. From position 2 on the two sets no longer line up, so a shared index
     * value only matches the same attribute at 0 and 1.
     */
    public static final int[] attrs5 = {2130968651, 2130968658, 2130968877, 2130969161, 2130969802, 2130969966};
    public static final int[] attrs6 = {2130969072, 2130969204};
    /**
     * Ids from both numeric ranges can sit in one set; ascending order puts the smaller values
     * first. attrs7 has one smaller id at position 0 and seven larger ones after it, giving
     * positions 0 to 7.
     */
    public static final int[] attrs7 = {16842994, 2130968735, 2130968736, 2130969365, 2130969366, 2130969520, 2130969679,
            2130969681};
    /**
     * attrs8 holds the same six ids in the same order as attrs113, so a position picks the same
     * attribute in either. They are still two array objects: writing to one leaves the other as it
     * is.
     */
    public static final int[] attrs8 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * 16843161 sits at position 1 here but at position 0 in attrs10 and in attrs114, so the index
     * needed to read that attribute depends on which of these sets is used.
     */
    public static final int[] attrs9 = {16842960, 16843161};
    public static final int[] attrs10 = {16843161, 16843849, 16843850, 16843851};
    public static final int[] attrs11 = {16842964, 16843919, 16844096, 2130969043, 2130969074, 2130969353, 2130969354, 2130969784};
    /**
     * Positions follow the ids actually present, not the numeric distance between them. 2130969780
     * is absent here, so 2130969781 is at position 2, not 3, and 2130969782 is at 3, the last of
     * four.
     */
    public static final int[] attrs12 = {2130969778, 2130969779, 2130969781, 2130969782};
    public static final int[] attrs13 = {2130969341, 2130969342, 2130969343};
    public static final int[] attrs14 = {16843033, 2130969711, 2130969950, 2130969951};
    public static final int[] attrs15 = {16843074, 2130969945, 2130969946, 2130969947};
    public static final int[] attrs16 = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    /**
     * attrs17 begins with 16842804 like attrs16, so position 0 matches in both, but attrs16 has 7
     * ids and attrs17 has 22. Positions past 0 belong to different attributes in the two sets.
     */
    public static final int[] attrs17 = {16842804, 2130968645, 2130968646, 2130968647, 2130968648, 2130968649, 2130969022,
            2130969023, 2130969024, 2130969025, 2130969027, 2130969028, 2130969029, 2130969030, 2130969047,
            2130969102, 2130969135, 2130969145, 2130969259, 2130969356, 2130969866, 2130969921};
    /**
     * attrs18 is the longest set here, with 127 ids at positions 0 to 126. Its run starting at
     * 2130968578 on position 2 climbs one by one up to 2130968590 on position 14; 2130968591 is
     * absent, so 2130968592 lands on 15 rather than 16.
     */
    public static final int[] attrs18 = {16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583,
            2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592,
            2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600,
            2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608,
            2130968609, 2130968610, 2130968614, 2130968615, 2130968616, 2130968617, 2130968618, 2130968644,
            2130968710, 2130968728, 2130968729, 2130968730, 2130968731, 2130968732, 2130968738, 2130968739,
            2130968826, 2130968835, 2130968890, 2130968891, 2130968892, 2130968894, 2130968895, 2130968896,
            2130968897, 2130968914, 2130968916, 2130968927, 2130968957, 2130969001, 2130969002, 2130969003,
            2130969010, 2130969016, 2130969034, 2130969035, 2130969040, 2130969041, 2130969042, 2130969174,
            2130969192, 2130969361, 2130969362, 2130969363, 2130969364, 2130969367, 2130969368, 2130969369,
            2130969370, 2130969371, 2130969372, 2130969373, 2130969374, 2130969375, 2130969553, 2130969554,
            2130969555, 2130969584, 2130969586, 2130969615, 2130969617, 2130969618, 2130969619, 2130969654,
            2130969655, 2130969656, 2130969657, 2130969701, 2130969702, 2130969810, 2130969889, 2130969891,
            2130969892, 2130969893, 2130969895, 2130969896, 2130969897, 2130969898, 2130969909, 2130969910,
            2130969970, 2130969971, 2130969975, 2130969976, 2130970019, 2130970039, 2130970040, 2130970041,
            2130970042, 2130970043, 2130970044, 2130970045, 2130970046, 2130970047, 2130970048};
    public static final int[] attrs19 = {2130968652, 2130968662, 2130968663, 2130968665, 2130968666, 2130968667, 2130969176,
            2130969177, 2130969450, 2130969533, 2130970017, 2130970018};
    public static final int[] attrs20 = {16843065, 2130969166, 2130969199, 2130969481, 2130969669, 2130969671, 2130969984,
            2130969987, 2130969989};
    /**
     * The ids 2130969545, 2130969547 and 2130969548 fill positions 9 to 11 here, positions 0 to 2
     * in attrs55 and positions 13 to 15 in attrs23. An index for one of these attributes in one
     * set cannot be reused for another set.
     */
    public static final int[] attrs21 = {2130968660, 2130969043, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097,
            2130969169, 2130969523, 2130969545, 2130969547, 2130969548};
    public static final int[] attrs22 = {16843072, 2130969214};
    public static final int[] attrs23 = {16843039, 16843040, 16843840, 2130968660, 2130968697, 2130968698, 2130968699, 2130968700,
            2130968701, 2130968703, 2130968704, 2130968705, 2130969153, 2130969545, 2130969547, 2130969548,
            2130969551, 2130969663, 2130969666};
    public static final int[] attrs24 = {2130968621};
    /**
     * attrs25 lacks 2130968950 and 2130968953, which attrs107 includes, so the same id lands at
     * different positions: 2130968951 is at 10 in attrs25 and at 3 in attrs107, where 2130968948
     * to 2130968950 fill positions 0 to 2.
     */
    public static final int[] attrs25 = {16843071, 16843072, 2130968758, 2130968759, 2130968760, 2130968762, 2130968763, 2130968764,
            2130968948, 2130968949, 2130968951, 2130968952, 2130968954};
    /**
     * attrs26 holds 42 ids, giving positions 0 to 41. The first seven ids are the smaller ones;
     * 2130968829 starts the larger run at position 7.
     */
    public static final int[] attrs26 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968829, 2130968830,
            2130968833, 2130968834, 2130968836, 2130968837, 2130968838, 2130968840, 2130968841, 2130968842,
            2130968843, 2130968844, 2130968845, 2130968846, 2130968851, 2130968852, 2130968853, 2130968855,
            2130968870, 2130968871, 2130968872, 2130968873, 2130968874, 2130968875, 2130968876, 2130969057,
            2130969167, 2130969180, 2130969184, 2130969630, 2130969663, 2130969666, 2130969676, 2130969911,
            2130969926};
    public static final int[] attrs27 = {2130968828, 2130968847, 2130968848, 2130968849, 2130969660, 2130969682, 2130969683};
    public static final int[] attrs28 = {2130969200, 2130969202, 2130969203};
    public static final int[] attrs29 = {2130968866, 2130968869};
    public static final int[] attrs30 = {2130968867, 2130969438, 2130969661};
    /**
     * attrs31 has 23 ids. The unbroken run 2130969076 to 2130969083 fills positions 4 to 11, so
     * inside that run position equals the id minus 2130969072; the shortcut fails outside it.
     */
    public static final int[] attrs31 = {2130968881, 2130968882, 2130968883, 2130968955, 2130969076, 2130969077, 2130969078,
            2130969079, 2130969080, 2130969081, 2130969082, 2130969083, 2130969092, 2130969147, 2130969454,
            2130969649, 2130969651, 2130969785, 2130969952, 2130969954, 2130969956, 2130969963, 2130969969};
    public static final int[] attrs32 = {2130969271, 2130969272};
    public static final int[] attrs33 = {16843173, 16843551, 16844359, 2130968622, 2130969249};
    public static final int[] attrs34 = {16843015, 2130968733, 2130968740, 2130968741};
    /**
     * attrs35 and attrs38 share a long stretch of ids, but attrs38 adds 16843189 and 16843190
     * right after 16843072. 16843551 is therefore at position 13 here and at 15 in attrs38, and
     * every shared id after that point sits two places later in attrs38.
     */
    public static final int[] attrs35 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
            16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968627, 2130968628,
            2130968691, 2130968692, 2130968693, 2130968822, 2130968937, 2130968938, 2130969021, 2130969115,
            2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123,
            2130969124, 2130969125, 2130969126, 2130969127, 2130969129, 2130969130, 2130969131, 2130969132,
            2130969133, 2130969155, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278,
            2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286,
            2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294,
            2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302,
            2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310,
            2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318,
            2130969320, 2130969321, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330,
            2130969331, 2130969334, 2130969347, 2130969514, 2130969515, 2130969561, 2130969577, 2130969582,
            2130969595, 2130969596, 2130969597, 2130969992, 2130969994, 2130969996, 2130970024};
    /**
     * attrs36 also starts with 16842948, but it has 16842965 to 16842969 at positions 1 to 5, so
     * 16842972 is at position 6 here against position 2 in attrs35.
     */
    public static final int[] attrs36 = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
            16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
            16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968691, 2130968692, 2130968693,
            2130968822, 2130968859, 2130968860, 2130968861, 2130968862, 2130968863, 2130968934, 2130968937,
            2130968938, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121,
            2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969129, 2130969130,
            2130969131, 2130969132, 2130969133, 2130969155, 2130969265, 2130969273, 2130969274, 2130969275,
            2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283,
            2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291,
            2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299,
            2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307,
            2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315,
            2130969316, 2130969317, 2130969318, 2130969320, 2130969321, 2130969325, 2130969326, 2130969327,
            2130969328, 2130969329, 2130969330, 2130969331, 2130969334, 2130969339, 2130969347};
    public static final int[] attrs37 = {2130968940, 2130969581};
    public static final int[] attrs38 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
            16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
            2130968627, 2130968628, 2130968691, 2130968692, 2130968693, 2130968822, 2130968933, 2130968937,
            2130968938, 2130968999, 2130969021, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119,
            2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127,
            2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969155, 2130969273, 2130969274,
            2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282,
            2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290,
            2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299,
            2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307,
            2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969315, 2130969316,
            2130969317, 2130969318, 2130969320, 2130969321, 2130969325, 2130969326, 2130969327, 2130969328,
            2130969329, 2130969330, 2130969331, 2130969334, 2130969347, 2130969514, 2130969515, 2130969561,
            2130969577, 2130969582, 2130969597, 2130969994, 2130969996};
    public static final int[] attrs39 = {2130969248, 2130969783};
    /**
     * attrs40 begins with 16842931, the single id of attrs2 and the first id of attrs63, so
     * position 0 names that attribute in all three; attrs40 adds six more ids at positions 1 to 6.
     */
    public static final int[] attrs40 = {16842931, 2130969268, 2130969269, 2130969270, 2130969319, 2130969332, 2130969333};
    public static final int[] attrs41 = {2130968642, 2130968979, 2130968980, 2130968981, 2130968982, 2130968983, 2130968984,
            2130968986, 2130968987, 2130968988, 2130969479};
    public static final int[] attrs42 = {2130968636, 2130968639, 2130968690, 2130968889, 2130969026, 2130969152, 2130969700,
            2130969933};
    /**
     * attrs43 holds only 2130969043 at position 0. The same id is at position 1 in attrs44 and at
     * position 3 in attrs11, after three smaller ids.
     */
    public static final int[] attrs43 = {2130969043};
    public static final int[] attrs44 = {2130968880, 2130969043, 2130969084, 2130969167, 2130969676, 2130969680};
    public static final int[] attrs45 = {2130968695, 2130968696};
    public static final int[] attrs46 = {16842766, 2130968660, 2130968661, 2130968709, 2130969043, 2130969057, 2130969098,
            2130969099, 2130969167, 2130969178, 2130969452, 2130969592, 2130969630, 2130969663, 2130969666,
            2130969676, 2130970013};
    /**
     * attrs47 holds 2130968695, which is also position 0 in attrs45; attrs45 adds 2130968696 at
     * position 1, so 1 is valid only for attrs45.
     */
    public static final int[] attrs47 = {2130968695};
    public static final int[] attrs48 = {2130969231, 2130969357};
    /**
     * The eight ids run from 2130969136 to 2130969143 without a gap, so here position equals the
     * id minus 2130969136. For 2130969140 that gives 4, and the last id gives 7.
     */
    public static final int[] attrs49 = {2130969136, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142,
            2130969143};
    public static final int[] attrs50 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969134, 2130969144, 2130969145,
            2130969146, 2130970003};
    public static final int[] attrs51 = {16843017, 16843264, 2130969148};
    public static final int[] attrs52 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
            16844049, 16844050, 16844051};
    public static final int[] attrs53 = {16843173, 16844052};
    public static final int[] attrs54 = {2130968624, 2130968706, 2130968727, 2130968956, 2130968976, 2130969193, 2130969194,
            2130969195, 2130969196, 2130969543, 2130969636, 2130969637, 2130969638, 2130970026};
    public static final int[] attrs55 = {2130969545, 2130969547, 2130969548, 2130969551};
    public static final int[] attrs56 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130968978, 2130969151, 2130969514, 2130969516, 2130969992, 2130969994,
            2130969996};
    /**
     * attrs57 and attrs59 agree on positions 0 to 15 and then part: attrs59 has 2130970027 at 16,
     * pushing 2130970028 to 17, while attrs57 has 2130970028 at 16 and ends with 2130970032 at 20.
     * Each holds 21 ids, so both accept positions 0 to 20 but read different attributes from 16
     * on.
     */
    public static final int[] attrs57 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968978, 2130969151, 2130969514, 2130969516, 2130969994, 2130969996, 2130970028,
            2130970029, 2130970030, 2130970031, 2130970032};
    public static final int[] attrs58 = {2130968978, 2130969021, 2130969151, 2130969246, 2130969516, 2130969561, 2130969563,
            2130969564, 2130969565, 2130969566, 2130969684, 2130969994};
    public static final int[] attrs59 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968978, 2130969151, 2130969514, 2130969516, 2130969994, 2130969996, 2130970027,
            2130970028, 2130970029, 2130970030, 2130970031};
    public static final int[] attrs60 = {2130969151, 2130969516, 2130969517, 2130969518, 2130969535, 2130969537, 2130969538,
            2130969998, 2130969999, 2130970000, 2130970021, 2130970022, 2130970023};
    /**
     * attrs61 holds 76 ids, so its positions run from 0 to 75. It has no 2130969307 between
     * 2130969306 and 2130969308, so from there on its positions run one lower than a set that
     * includes that id.
     */
    public static final int[] attrs61 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
            2130968691, 2130968692, 2130968693, 2130968822, 2130968937, 2130968938, 2130969155, 2130969273,
            2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281,
            2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289,
            2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297,
            2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305,
            2130969306, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314,
            2130969315, 2130969316, 2130969317, 2130969318, 2130969320, 2130969321, 2130969325, 2130969326,
            2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969334, 2130969347, 2130969451,
            2130969456, 2130969480, 2130969484};
    public static final int[] attrs62 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130969005, 2130969014, 2130969457,
            2130969675};
    public static final int[] attrs63 = {16842931, 16842996, 16842997, 16843137};
    public static final int[] attrs64 = {2130969197, 2130969201};
    public static final int[] attrs65 = {16843436, 16843437};
    public static final int[] attrs66 = {2130968653, 2130968654, 2130968655, 2130968656};
    public static final int[] attrs67 = {2130969410, 2130969411, 2130969412, 2130969413, 2130969414, 2130969415};
    /**
     * attrs68 holds 16843296 at position 0; the same id is at position 2 in attrs105, after
     * 16842970 and 16843039.
     */
    public static final int[] attrs68 = {16843296};
    public static final int[] attrs69 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968660, 2130968661,
            2130968964, 2130969043, 2130969179, 2130969181, 2130969182, 2130969183, 2130969185, 2130969186,
            2130969630, 2130969663, 2130969666, 2130969786, 2130969787};
    public static final int[] attrs70 = {2130968827, 2130969660, 2130969683};
    public static final int[] attrs71 = {16843277, 2130968990, 2130968991, 2130968992, 2130968993, 2130969531, 2130969616,
            2130970054, 2130970055, 2130970056};
    public static final int[] attrs72 = {16843191, 16843192, 16843193, 16843194, 2130969212, 2130969224, 2130969225, 2130969232,
            2130969233, 2130969237};
    public static final int[] attrs73 = {16843237, 2130968761, 2130968829, 2130968831, 2130968832, 2130968833, 2130969630, 2130969663,
            2130969666, 2130969780, 2130969786, 2130969787};
    /**
     * attrs74 and attrs76 hold the same two ids in the same order, while attrs117 holds only
     * 2130970014. That id is at position 1 in the pair and at 0 in attrs117.
     */
    public static final int[] attrs74 = {2130968740, 2130970014};
    public static final int[] attrs75 = {2130969006, 2130969011, 2130969012, 2130969015};
    public static final int[] attrs76 = {2130968740, 2130970014};
    /**
     * This pair appears in many larger sets at different positions: at 17 and 18 in attrs23, at 7
     * and 8 in attrs107. Only in attrs77 are they at 0 and 1.
     */
    public static final int[] attrs77 = {2130969663, 2130969666};
    /**
     * attrs78 and attrs79 differ only at position 0; 16844159 at 1 and 2130969356 at 2 match in
     * both, so an index of 1 or 2 reads the same attribute with either set.
     */
    public static final int[] attrs78 = {16843958, 16844159, 2130969356};
    public static final int[] attrs79 = {16842804, 16844159, 2130969356};
    public static final int[] attrs80 = {2130968868, 2130969247};
    public static final int[] attrs81 = {2130969523, 2130969799, 2130969953};
    /**
     * attrs82 shares five of its six ids with attrs83, but attrs83 has 16842754 first and 16843014
     * in between, so 16843156 is at position 2 here and at position 4 in attrs83.
     */
    public static final int[] attrs82 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int[] attrs83 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
            16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968623, 2130968941,
            2130969185, 2130969186, 2130969534, 2130969670, 2130969978};
    public static final int[] attrs84 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969591,
            2130969792};
    /**
     * The six ids form one unbroken run from 2130969485, so position k holds 2130969485 plus k;
     * the last, 2130969490, is at 5.
     */
    public static final int[] attrs85 = {2130969485, 2130969486, 2130969487, 2130969488, 2130969489, 2130969490};
    public static final int[] attrs86 = {2130968627, 2130968628, 2130969021, 2130969513, 2130969515, 2130969561, 2130969595,
            2130969596, 2130969597, 2130969994};
    public static final int[] attrs87 = {2130969536, 2130969539};
    public static final int[] attrs88 = {2130968634, 2130968977, 2130969265, 2130969491, 2130969514, 2130969677};
    public static final int[] attrs89 = {2130968994, 2130969266};
    public static final int[] attrs90 = {2130969863, 2130969864, 2130969865};
    public static final int[] attrs91 = {16843093, 16843097, 16843173, 2130969402, 2130969663};
    public static final int[] attrs92 = {2130968660, 2130969043, 2130969210, 2130969211, 2130969216, 2130969217, 2130969221,
            2130969222, 2130969223, 2130969235, 2130969236, 2130969237, 2130969252, 2130969475};
    public static final int[] attrs93 = {2130969160, 2130969219, 2130969476};
    public static final int[] attrs94 = {16842931, 16842964, 16842973, 16843039, 2130968712, 2130969011, 2130969012, 2130969032,
            2130969043, 2130969160, 2130969211, 2130969213, 2130969215, 2130969216, 2130969217, 2130969218,
            2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969234,
            2130969237, 2130969238, 2130969475, 2130969663, 2130969666, 2130969793, 2130969794, 2130969795,
            2130969796, 2130969979};
    public static final int[] attrs95 = {2130968865, 2130969862};
    public static final int[] attrs96 = {2130968643, 2130969018, 2130969019, 2130969020, 2130969355, 2130969447, 2130969455,
            2130969519, 2130969529, 2130969541, 2130969635, 2130969705, 2130969706, 2130969707, 2130969708,
            2130969709, 2130969980, 2130969981, 2130969982};
    public static final int[] attrs97 = {16843126, 16843465, 2130969542};
    public static final int[] attrs98 = {2130969777};
    public static final int[] attrs99 = {16842972, 16843551, 2130969307, 2130969514, 2130970024};
    public static final int[] attrs100 = {2130969438};
    public static final int[] attrs101 = {2130969482, 2130970016};
    public static final int[] attrs102 = {2130969544, 2130969550};
    public static final int[] attrs103 = {2130969206};
    public static final int[] attrs104 = {2130968702};
    public static final int[] attrs105 = {16842970, 16843039, 16843296, 16843364, 2130968870, 2130968932, 2130968995, 2130969154,
            2130969187, 2130969264, 2130969598, 2130969599, 2130969652, 2130969653, 2130969797, 2130969806,
            2130970025};
    /**
     * 2130968964 is absent from this run, so positions 0 to 4 follow the id minus 2130968959 but
     * from 2130968965 on they are one lower: 2130968965 is at 5 and 2130968969 at 9, the last of
     * 10.
     */
    public static final int[] attrs106 = {2130968959, 2130968960, 2130968961, 2130968962, 2130968963, 2130968965, 2130968966,
            2130968967, 2130968968, 2130968969};
    public static final int[] attrs107 = {2130968948, 2130968949, 2130968950, 2130968951, 2130968952, 2130968953, 2130968954,
            2130969663, 2130969666, 2130969786, 2130969787};
    public static final int[] attrs108 = {16842766, 16842788, 16843078, 16843486, 16843487, 2130969156, 2130969157, 2130969250,
            2130969251, 2130969934, 2130969935, 2130969936, 2130969937, 2130969938, 2130969942, 2130969943,
            2130969944, 2130969948, 2130969984, 2130969985, 2130969986, 2130969988};
    public static final int[] attrs109 = {2130969697, 2130969698, 2130969699};
    public static final int[] attrs110 = {16843039, 2130968612, 2130968630, 2130968657, 2130968660, 2130968661, 2130969043,
            2130969448};
    public static final int[] attrs111 = {16842930, 16843126, 16843131, 16843362, 2130969585};
    public static final int[] attrs112 = {16842960, 2130968939};
    public static final int[] attrs113 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] attrs114 = {16843161};
    public static final int[] attrs115 = {2130968996};
    public static final int[] attrs116 = {16843044, 16843045, 16843074, 2130969678, 2130969704, 2130969808, 2130969809, 2130969811,
            2130969939, 2130969940, 2130969941, 2130969983, 2130969990, 2130969991};
    public static final int[] attrs117 = {2130970014};
    public static final int[] attrs118 = {16842754, 16842994, 16843087};
    /**
     * attrs119 has 26 ids. From 2130969812 to 2130969833 position equals the id minus 2130969812,
     * up to 21; then 2130969834 and 2130969836 are absent, so 2130969835 is at 22 and 2130969839
     * at 25.
     */
    public static final int[] attrs119 = {2130969812, 2130969813, 2130969814, 2130969815, 2130969816, 2130969817, 2130969818,
            2130969819, 2130969820, 2130969821, 2130969822, 2130969823, 2130969824, 2130969825, 2130969826,
            2130969827, 2130969828, 2130969829, 2130969830, 2130969831, 2130969832, 2130969833, 2130969835,
            2130969837, 2130969838, 2130969839};
    public static final int[] attrs120 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130969135, 2130969145, 2130969866, 2130969921};
    public static final int[] attrs121 = {2130969916};
    /**
     * attrs122 holds 67 ids, at positions 0 to 66; its first five are the smaller ids, so
     * 2130968716 is at position 5.
     */
    public static final int[] attrs122 = {16842766, 16842906, 16843039, 16843071, 16843088, 2130968716, 2130968717, 2130968718,
            2130968719, 2130968720, 2130968721, 2130968722, 2130968723, 2130968724, 2130968725, 2130968726,
            2130968970, 2130968971, 2130968972, 2130968973, 2130968974, 2130968975, 2130969049, 2130969050,
            2130969051, 2130969052, 2130969053, 2130969054, 2130969059, 2130969060, 2130969061, 2130969062,
            2130969063, 2130969064, 2130969065, 2130969075, 2130969162, 2130969163, 2130969164, 2130969165,
            2130969170, 2130969171, 2130969172, 2130969173, 2130969556, 2130969557, 2130969558, 2130969559,
            2130969560, 2130969578, 2130969579, 2130969580, 2130969588, 2130969589, 2130969590, 2130969663,
            2130969666, 2130969772, 2130969773, 2130969774, 2130969775, 2130969776, 2130969803, 2130969804,
            2130969805};
    public static final int[] attrs123 = {16842804, 2130969055, 2130969056};
    /**
     * The run 2130968942 to 2130968947 sits at positions 5 to 10 here and at 3 to 8 in attrs1,
     * because attrs124 has two more ids before the run; an index into that run differs by 2
     * between the two sets.
     */
    public static final int[] attrs124 = {16842927, 16843072, 2130968734, 2130968878, 2130968879, 2130968942, 2130968943, 2130968944,
            2130968945, 2130968946, 2130968947, 2130969377, 2130969378, 2130969449, 2130969475, 2130969521,
            2130969522, 2130969585, 2130969798, 2130969800, 2130969801, 2130969952, 2130969957, 2130969958,
            2130969959, 2130969960, 2130969961, 2130969962, 2130969964, 2130969965};
    public static final int[] attrs125 = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968660};
    public static final int[] attrs126 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840, 2130969992};
    public static final int[] attrs127 = {16842960, 2130968650, 2130968935, 2130968936, 2130969038, 2130969266, 2130969511,
            2130969561, 2130969770, 2130969993, 2130969995};
    public static final int[] attrs128 = {2130968939, 2130969624, 2130969625, 2130969626, 2130969627};
    public static final int[] attrs129 = {16842752, 16842970, 2130969546, 2130969549, 2130969931};
    /**
     * 2130968660 and 2130968661 are at positions 1 and 2 here, at 4 and 5 in attrs110 and at 6 and
     * 7 in attrs69, so each set needs its own index for them.
     */
    public static final int[] attrs130 = {16842964, 2130968660, 2130968661};
    /**
     * attrs131 holds only 16842948, which is also position 0 of attrs35, attrs36, attrs38 and
     * attrs61 and position 1 of attrs62.
     */
    public static final int[] attrs131 = {16842948};
    /**
     * attrs132 holds three ids, so positions 0 to 2 fit it and 3 is already past its end.
     */
    public static final int[] attrs132 = {16842960, 16842994, 16842995};
}
