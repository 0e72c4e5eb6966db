/*
 * Holds lookup tables for styled attributes and contains no methods. There are 71 int arrays of
 * attribute resource ids, named ids1 to ids71, and 375 int constants, named attrIndex1 to
 * attrIndex375, that give zero-based positions within those arrays. To use them, a caller pairs a
 * constant with one array; idsN[attrIndexK] is then the id at that slot. The same slot number also
 * locates that id's value in any result listed in the array's order. Because the class is abstract
 * it cannot be created with new, so everything is reached statically. Nothing in the class ties a
 * constant to a particular array; that pairing lives in the code that reads them.
 */
package app.res;

/*
 * Index constants and attribute id arrays used to look up styled attributes.
 * Each idsN array lists attribute resource ids; the attrIndexN constants are
 * positions within those arrays.
 */
public abstract class ResourceIds 
{
	/**
	 * Each value is a zero-based position, so it is valid only for an array with more entries than
	 * the value. For example, 22 fits ids4 (28 entries), ids8 (25), ids31 (24) or ids69 (75), but
	 * would run past the end of ids20 (17). These static final ints are set from literals, so Java
	 * copies their values into the code that reads them. After changing one, that code must be
	 * recompiled to see the new number.
	 */
	public static final int attrIndex1 = 22;
	public static final int attrIndex2 = 14;
	public static final int attrIndex3 = 3;
	public static final int attrIndex4 = 2;
	public static final int attrIndex5 = 8;
	/**
	 * Several constants hold the same number; attrIndex1 and attrIndex6 are both 22. A shared
	 * value is only a shared slot number. What it reads depends on the array each caller pairs it
	 * with, since the same slot means a different id in each array.
	 */
	public static final int attrIndex6 = 22;
	/**
	 * Position 0 exists in all 71 arrays. It is the only valid position in the seven single-entry
	 * arrays: ids21, ids52, ids54, ids55, ids64, ids65 and ids68.
	 */
	public static final int attrIndex7 = 0;
	public static final int attrIndex8 = 23;
	/**
	 * Position 1 needs at least two entries, so it already fails on the seven single-entry arrays.
	 * Nine arrays (ids13, ids16, ids19, ids23, ids38, ids40, ids41, ids42, ids53) have exactly two
	 * entries, so 1 is their last slot.
	 */
	public static final int attrIndex9 = 15;
	public static final int attrIndex10 = 4;
	public static final int attrIndex11 = 0;
	public static final int attrIndex12 = 3;
	public static final int attrIndex13 = 9;
	public static final int attrIndex14 = 23;
	public static final int attrIndex15 = 1;
	public static final int attrIndex16 = 24;
	public static final int attrIndex17 = 16;
	public static final int attrIndex18 = 5;
	public static final int attrIndex19 = 1;
	public static final int attrIndex20 = 4;
	public static final int attrIndex21 = 24;
	public static final int attrIndex22 = 2;
	public static final int attrIndex23 = 25;
	public static final int attrIndex24 = 17;
	public static final int attrIndex25 = 7;
	public static final int attrIndex26 = 2;
	public static final int attrIndex27 = 5;
	public static final int attrIndex28 = 25;
	public static final int attrIndex29 = 26;
	public static final int attrIndex30 = 18;
	public static final int attrIndex31 = 8;
	public static final int attrIndex32 = 6;
	public static final int attrIndex33 = 2;
	public static final int attrIndex34 = 26;
	public static final int attrIndex35 = 27;
	public static final int attrIndex36 = 19;
	public static final int attrIndex37 = 9;
	public static final int attrIndex38 = 7;
	public static final int attrIndex39 = 3;
	public static final int attrIndex40 = 27;
	public static final int attrIndex41 = 20;
	public static final int attrIndex42 = 0;
	public static final int attrIndex43 = 10;
	public static final int attrIndex44 = 0;
	public static final int attrIndex45 = 8;
	public static final int attrIndex46 = 4;
	public static final int attrIndex47 = 28;
	public static final int attrIndex48 = 21;
	public static final int attrIndex49 = 1;
	public static final int attrIndex50 = 1;
	public static final int attrIndex51 = 9;
	public static final int attrIndex52 = 5;
	public static final int attrIndex53 = 29;
	public static final int attrIndex54 = 22;
	public static final int attrIndex55 = 2;
	public static final int attrIndex56 = 0;
	public static final int attrIndex57 = 2;
	public static final int attrIndex58 = 10;
	public static final int attrIndex59 = 6;
	public static final int attrIndex60 = 30;
	public static final int attrIndex61 = 0;
	public static final int attrIndex62 = 23;
	public static final int attrIndex63 = 3;
	public static final int attrIndex64 = 1;
	public static final int attrIndex65 = 3;
	public static final int attrIndex66 = 11;
	public static final int attrIndex67 = 31;
	public static final int attrIndex68 = 2;
	public static final int attrIndex69 = 24;
	public static final int attrIndex70 = 4;
	public static final int attrIndex71 = 2;
	public static final int attrIndex72 = 4;
	public static final int attrIndex73 = 12;
	public static final int attrIndex74 = 32;
	public static final int attrIndex75 = 25;
	public static final int attrIndex76 = 5;
	public static final int attrIndex77 = 3;
	public static final int attrIndex78 = 13;
	public static final int attrIndex79 = 33;
	public static final int attrIndex80 = 0;
	public static final int attrIndex81 = 26;
	public static final int attrIndex82 = 6;
	public static final int attrIndex83 = 4;
	public static final int attrIndex84 = 0;
	public static final int attrIndex85 = 14;
	public static final int attrIndex86 = 0;
	public static final int attrIndex87 = 34;
	public static final int attrIndex88 = 1;
	public static final int attrIndex89 = 27;
	public static final int attrIndex90 = 5;
	public static final int attrIndex91 = 1;
	public static final int attrIndex92 = 15;
	public static final int attrIndex93 = 1;
	public static final int attrIndex94 = 35;
	public static final int attrIndex95 = 2;
	public static final int attrIndex96 = 28;
	public static final int attrIndex97 = 0;
	public static final int attrIndex98 = 6;
	public static final int attrIndex99 = 2;
	public static final int attrIndex100 = 16;
	public static final int attrIndex101 = 2;
	public static final int attrIndex102 = 36;
	public static final int attrIndex103 = 3;
	public static final int attrIndex104 = 29;
	public static final int attrIndex105 = 1;
	public static final int attrIndex106 = 7;
	public static final int attrIndex107 = 3;
	public static final int attrIndex108 = 17;
	public static final int attrIndex109 = 3;
	public static final int attrIndex110 = 37;
	public static final int attrIndex111 = 4;
	public static final int attrIndex112 = 30;
	public static final int attrIndex113 = 2;
	public static final int attrIndex114 = 8;
	public static final int attrIndex115 = 4;
	public static final int attrIndex116 = 18;
	public static final int attrIndex117 = 4;
	public static final int attrIndex118 = 38;
	public static final int attrIndex119 = 5;
	public static final int attrIndex120 = 31;
	public static final int attrIndex121 = 3;
	public static final int attrIndex122 = 9;
	/**
	 * From 40 upward few arrays have the slot. Only ids10 (42 entries), ids61 (41) and ids69 (75)
	 * contain position 40; ids51, the next longest, stops at 37.
	 */
	public static final int attrIndex123 = 5;
	public static final int attrIndex124 = 19;
	public static final int attrIndex125 = 5;
	public static final int attrIndex126 = 39;
	public static final int attrIndex127 = 6;
	public static final int attrIndex128 = 32;
	public static final int attrIndex129 = 4;
	/**
	 * 41 is the last slot of ids10 and one past the end of ids61. That leaves ids10 and ids69 as
	 * the only arrays this value fits.
	 */
	public static final int attrIndex130 = 6;
	public static final int attrIndex131 = 20;
	public static final int attrIndex132 = 6;
	public static final int attrIndex133 = 40;
	public static final int attrIndex134 = 7;
	public static final int attrIndex135 = 33;
	public static final int attrIndex136 = 5;
	public static final int attrIndex137 = 7;
	/**
	 * Values of 42 and above exceed the length of every array except ids69. Its 75 entries run
	 * from position 0 to 74, so any constant holding such a value can only point into ids69.
	 */
	public static final int attrIndex138 = 21;
	public static final int attrIndex139 = 7;
	public static final int attrIndex140 = 41;
	public static final int attrIndex141 = 8;
	public static final int attrIndex142 = 34;
	public static final int attrIndex143 = 6;
	public static final int attrIndex144 = 0;
	public static final int attrIndex145 = 8;
	public static final int attrIndex146 = 22;
	public static final int attrIndex147 = 8;
	public static final int attrIndex148 = 42;
	public static final int attrIndex149 = 9;
	public static final int attrIndex150 = 35;
	public static final int attrIndex151 = 7;
	public static final int attrIndex152 = 1;
	public static final int attrIndex153 = 9;
	public static final int attrIndex154 = 23;
	public static final int attrIndex155 = 9;
	public static final int attrIndex156 = 43;
	public static final int attrIndex157 = 10;
	public static final int attrIndex158 = 36;
	public static final int attrIndex159 = 8;
	public static final int attrIndex160 = 2;
	public static final int attrIndex161 = 10;
	public static final int attrIndex162 = 24;
	public static final int attrIndex163 = 44;
	public static final int attrIndex164 = 11;
	public static final int attrIndex165 = 37;
	public static final int attrIndex166 = 9;
	public static final int attrIndex167 = 3;
	public static final int attrIndex168 = 11;
	public static final int attrIndex169 = 25;
	public static final int attrIndex170 = 0;
	public static final int attrIndex171 = 45;
	public static final int attrIndex172 = 12;
	public static final int attrIndex173 = 39;
	public static final int attrIndex174 = 10;
	public static final int attrIndex175 = 4;
	public static final int attrIndex176 = 26;
	public static final int attrIndex177 = 46;
	public static final int attrIndex178 = 13;
	public static final int attrIndex179 = 40;
	public static final int attrIndex180 = 11;
	public static final int attrIndex181 = 6;
	public static final int attrIndex182 = 0;
	public static final int attrIndex183 = 27;
	public static final int attrIndex184 = 47;
	public static final int attrIndex185 = 14;
	public static final int attrIndex186 = 41;
	public static final int attrIndex187 = 12;
	public static final int attrIndex188 = 7;
	public static final int attrIndex189 = 1;
	public static final int attrIndex190 = 28;
	public static final int attrIndex191 = 48;
	public static final int attrIndex192 = 15;
	public static final int attrIndex193 = 13;
	public static final int attrIndex194 = 8;
	public static final int attrIndex195 = 2;
	public static final int attrIndex196 = 29;
	public static final int attrIndex197 = 49;
	public static final int attrIndex198 = 16;
	public static final int attrIndex199 = 14;
	public static final int attrIndex200 = 9;
	public static final int attrIndex201 = 3;
	public static final int attrIndex202 = 32;
	public static final int attrIndex203 = 0;
	public static final int attrIndex204 = 50;
	public static final int attrIndex205 = 17;
	public static final int attrIndex206 = 15;
	public static final int attrIndex207 = 10;
	public static final int attrIndex208 = 4;
	public static final int attrIndex209 = 33;
	public static final int attrIndex210 = 51;
	public static final int attrIndex211 = 0;
	public static final int attrIndex212 = 18;
	public static final int attrIndex213 = 0;
	public static final int attrIndex214 = 16;
	public static final int attrIndex215 = 5;
	public static final int attrIndex216 = 34;
	public static final int attrIndex217 = 0;
	public static final int attrIndex218 = 52;
	public static final int attrIndex219 = 1;
	public static final int attrIndex220 = 19;
	public static final int attrIndex221 = 1;
	public static final int attrIndex222 = 17;
	public static final int attrIndex223 = 6;
	public static final int attrIndex224 = 35;
	public static final int attrIndex225 = 1;
	public static final int attrIndex226 = 53;
	public static final int attrIndex227 = 2;
	public static final int attrIndex228 = 20;
	public static final int attrIndex229 = 18;
	public static final int attrIndex230 = 0;
	public static final int attrIndex231 = 7;
	public static final int attrIndex232 = 36;
	public static final int attrIndex233 = 2;
	public static final int attrIndex234 = 54;
	public static final int attrIndex235 = 3;
	public static final int attrIndex236 = 21;
	public static final int attrIndex237 = 0;
	public static final int attrIndex238 = 19;
	public static final int attrIndex239 = 1;
	public static final int attrIndex240 = 8;
	public static final int attrIndex241 = 37;
	public static final int attrIndex242 = 3;
	public static final int attrIndex243 = 55;
	public static final int attrIndex244 = 4;
	public static final int attrIndex245 = 22;
	public static final int attrIndex246 = 1;
	public static final int attrIndex247 = 21;
	public static final int attrIndex248 = 2;
	public static final int attrIndex249 = 9;
	public static final int attrIndex250 = 4;
	public static final int attrIndex251 = 56;
	public static final int attrIndex252 = 5;
	public static final int attrIndex253 = 24;
	public static final int attrIndex254 = 2;
	public static final int attrIndex255 = 22;
	public static final int attrIndex256 = 3;
	public static final int attrIndex257 = 10;
	public static final int attrIndex258 = 0;
	public static final int attrIndex259 = 5;
	public static final int attrIndex260 = 57;
	public static final int attrIndex261 = 6;
	public static final int attrIndex262 = 23;
	public static final int attrIndex263 = 11;
	public static final int attrIndex264 = 6;
	public static final int attrIndex265 = 58;
	public static final int attrIndex266 = 7;
	public static final int attrIndex267 = 0;
	public static final int attrIndex268 = 0;
	public static final int attrIndex269 = 12;
	public static final int attrIndex270 = 7;
	public static final int attrIndex271 = 59;
	public static final int attrIndex272 = 8;
	public static final int attrIndex273 = 0;
	public static final int attrIndex274 = 1;
	public static final int attrIndex275 = 13;
	public static final int attrIndex276 = 0;
	public static final int attrIndex277 = 8;
	public static final int attrIndex278 = 60;
	public static final int attrIndex279 = 9;
	public static final int attrIndex280 = 0;
	public static final int attrIndex281 = 1;
	public static final int attrIndex282 = 14;
	public static final int attrIndex283 = 9;
	public static final int attrIndex284 = 61;
	public static final int attrIndex285 = 10;
	public static final int attrIndex286 = 1;
	public static final int attrIndex287 = 2;
	public static final int attrIndex288 = 0;
	public static final int attrIndex289 = 15;
	/**
	 * Read against ids69, position 65 holds 2130970004. That is the entry just after the pair
	 * 2130969931 and 2130969942 at positions 63 and 64.
	 */
	public static final int attrIndex290 = 0;
	public static final int attrIndex291 = 10;
	public static final int attrIndex292 = 62;
	public static final int attrIndex293 = 11;
	public static final int attrIndex294 = 3;
	public static final int attrIndex295 = 0;
	public static final int attrIndex296 = 3;
	public static final int attrIndex297 = 1;
	public static final int attrIndex298 = 16;
	public static final int attrIndex299 = 11;
	public static final int attrIndex300 = 65;
	public static final int attrIndex301 = 12;
	public static final int attrIndex302 = 4;
	public static final int attrIndex303 = 1;
	public static final int attrIndex304 = 4;
	public static final int attrIndex305 = 17;
	public static final int attrIndex306 = 12;
	public static final int attrIndex307 = 66;
	public static final int attrIndex308 = 13;
	public static final int attrIndex309 = 5;
	public static final int attrIndex310 = 5;
	public static final int attrIndex311 = 0;
	public static final int attrIndex312 = 18;
	public static final int attrIndex313 = 13;
	public static final int attrIndex314 = 67;
	public static final int attrIndex315 = 14;
	public static final int attrIndex316 = 6;
	public static final int attrIndex317 = 1;
	public static final int attrIndex318 = 19;
	public static final int attrIndex319 = 0;
	public static final int attrIndex320 = 14;
	public static final int attrIndex321 = 68;
	public static final int attrIndex322 = 15;
	public static final int attrIndex323 = 7;
	public static final int attrIndex324 = 0;
	public static final int attrIndex325 = 0;
	public static final int attrIndex326 = 20;
	public static final int attrIndex327 = 1;
	public static final int attrIndex328 = 15;
	public static final int attrIndex329 = 69;
	public static final int attrIndex330 = 16;
	public static final int attrIndex331 = 8;
	public static final int attrIndex332 = 2;
	public static final int attrIndex333 = 21;
	public static final int attrIndex334 = 2;
	public static final int attrIndex335 = 16;
	public static final int attrIndex336 = 70;
	public static final int attrIndex337 = 17;
	public static final int attrIndex338 = 9;
	public static final int attrIndex339 = 4;
	public static final int attrIndex340 = 0;
	public static final int attrIndex341 = 22;
	public static final int attrIndex342 = 3;
	public static final int attrIndex343 = 17;
	public static final int attrIndex344 = 71;
	public static final int attrIndex345 = 18;
	public static final int attrIndex346 = 10;
	public static final int attrIndex347 = 7;
	public static final int attrIndex348 = 1;
	public static final int attrIndex349 = 23;
	public static final int attrIndex350 = 4;
	public static final int attrIndex351 = 18;
	public static final int attrIndex352 = 72;
	public static final int attrIndex353 = 19;
	public static final int attrIndex354 = 11;
	public static final int attrIndex355 = 0;
	public static final int attrIndex356 = 2;
	/**
	 * 74 is the highest value among all the constants and the last slot of ids69, which holds
	 * 2130970042. Adding an entry to the end of ids69 leaves this value pointing at the same id;
	 * inserting one earlier makes it point at the id before.
	 */
	public static final int attrIndex357 = 5;
	public static final int attrIndex358 = 19;
	public static final int attrIndex359 = 73;
	public static final int attrIndex360 = 20;
	public static final int attrIndex361 = 12;
	public static final int attrIndex362 = 1;
	public static final int attrIndex363 = 1;
	public static final int attrIndex364 = 3;
	public static final int attrIndex365 = 6;
	public static final int attrIndex366 = 20;
	public static final int attrIndex367 = 74;
	public static final int attrIndex368 = 21;
	public static final int attrIndex369 = 13;
	public static final int attrIndex370 = 2;
	public static final int attrIndex371 = 2;
	public static final int attrIndex372 = 4;
	public static final int attrIndex373 = 1;
	public static final int attrIndex374 = 7;
	public static final int attrIndex375 = 21;
	
	/**
	 * Every array here lists its ids in strictly ascending numeric order with no repeats. Because
	 * of this, java.util.Arrays.binarySearch can find an id's position. A new id must go in its
	 * sorted place, and every constant paired with that array that names a later slot then has to
	 * grow by one. ids1 has 9 entries, positions 0 to 8. Its ids 2130969548 and 2130969549 sit at
	 * positions 5 and 6 here but at 10 and 11 in ids56.
	 */
	public static final int[] ids1 = new int[]
	{ 
		16842964,
		16843919,
		16844096,
		2130969095,
		2130969128,
		2130969548,
		2130969549,
		2130969550,
		2130970022
	};
	/**
	 * final fixes only the array reference; the elements can still be assigned. Each array is one
	 * shared instance, so a write to an element would be seen by every later reader of that array.
	 * This array has four entries, positions 0 to 3.
	 */
	public static final int[] ids2 = new int[]
	{ 
		2130970013,
		2130970014,
		2130970018,
		2130970019
	};
	/**
	 * Three consecutive ids, so position p holds 2130969539 + p for p from 0 to 2.
	 */
	public static final int[] ids3 = new int[]
	{ 
		2130969539,
		2130969540,
		2130969541
	};
	/**
	 * 28 entries, positions 0 to 27. Positions 8 to 18 hold the unbroken run 2130968680 to
	 * 2130968690, so position p there is 2130968672 + p. Position 22 holds 2130969640.
	 */
	public static final int[] ids4 = new int[]
	{ 
		2130968651,
		2130968663,
		2130968673,
		2130968674,
		2130968675,
		2130968676,
		2130968677,
		2130968678,
		2130968680,
		2130968681,
		2130968682,
		2130968683,
		2130968684,
		2130968685,
		2130968686,
		2130968687,
		2130968688,
		2130968689,
		2130968690,
		2130969323,
		2130969324,
		2130969458,
		2130969640,
		2130969645,
		2130969730,
		2130969734,
		2130970274,
		2130970275
	};
	/**
	 * 16 entries, so any paired constant must stay between 0 and 15. A value such as 22 would fall
	 * outside this array.
	 */
	public static final int[] ids5 = new int[]
	{ 
		16843065,
		2130969306,
		2130969354,
		2130969357,
		2130969362,
		2130969657,
		2130969956,
		2130969958,
		2130970234,
		2130970237,
		2130970254,
		2130970284,
		2130970290,
		2130970292,
		2130970293,
		2130970294
	};
	/**
	 * 17 entries. Positions 3 to 9 hold the run 2130969163 to 2130969169. Position 1 holds
	 * 2130968671, an id that also appears in ids8, ids17, ids20, ids22 and several later arrays,
	 * each time at its own position.
	 */
	public static final int[] ids6 = new int[]
	{ 
		2130968620,
		2130968671,
		2130969095,
		2130969163,
		2130969164,
		2130969165,
		2130969166,
		2130969167,
		2130969168,
		2130969169,
		2130969310,
		2130969651,
		2130969722,
		2130969760,
		2130969762,
		2130969763,
		2130969881
	};
	/**
	 * Five entries. 2130969931 and 2130969942 sit at positions 3 and 4 here but at 0 and 1 in
	 * ids41. This shows that a position only means something together with its own array.
	 */
	public static final int[] ids7 = new int[]
	{ 
		16843072,
		2130968938,
		2130969418,
		2130969931,
		2130969942
	};
	/**
	 * 25 entries, positions 0 to 24. The first five ids match the first five of ids60; the two
	 * arrays differ from position 5 on (2130968699 here, 2130968982 there). Position 22 holds
	 * 2130969931 and position 23 holds 2130969942.
	 */
	public static final int[] ids8 = new int[]
	{ 
		16843039,
		16843040,
		16843840,
		2130968671,
		2130968698,
		2130968699,
		2130968700,
		2130968701,
		2130968702,
		2130968703,
		2130968705,
		2130968706,
		2130968707,
		2130968708,
		2130969241,
		2130969578,
		2130969579,
		2130969580,
		2130969760,
		2130969762,
		2130969763,
		2130969767,
		2130969931,
		2130969942,
		2130969955
	};
	/**
	 * Eleven consecutive ids, so position p holds 2130968772 + p. Position 10, the last, is
	 * 2130968782.
	 */
	public static final int[] ids9 = new int[]
	{ 
		2130968772,
		2130968773,
		2130968774,
		2130968775,
		2130968776,
		2130968777,
		2130968778,
		2130968779,
		2130968780,
		2130968781,
		2130968782
	};
	/**
	 * 42 entries, positions 0 to 41, the longest array after ids69. It is the only array other
	 * than ids69 that has a position 41.
	 */
	public static final int[] ids10 = new int[]
	{ 
		16842804,
		16842901,
		16842904,
		16842923,
		16843039,
		16843087,
		16843237,
		2130968793,
		2130968794,
		2130968798,
		2130968799,
		2130968802,
		2130968803,
		2130968804,
		2130968806,
		2130968807,
		2130968808,
		2130968809,
		2130968810,
		2130968811,
		2130968812,
		2130968817,
		2130968818,
		2130968819,
		2130968821,
		2130968836,
		2130968837,
		2130968838,
		2130968839,
		2130968840,
		2130968841,
		2130968842,
		2130969113,
		2130969307,
		2130969327,
		2130969333,
		2130969891,
		2130969931,
		2130969942,
		2130969965,
		2130970149,
		2130970164
	};
	/**
	 * Seven entries. Its last id, 2130969982, is also the last entry of ids33, where it sits at
	 * position 7 instead of 6.
	 */
	public static final int[] ids11 = new int[]
	{ 
		2130968792,
		2130968813,
		2130968814,
		2130968815,
		2130969928,
		2130969980,
		2130969982
	};
	public static final int[] ids12 = new int[]
	{ 
		2130969353,
		2130969356,
		2130969358,
		2130969360,
		2130969361
	};
	/**
	 * Two entries, so only positions 0 and 1 are valid.
	 */
	public static final int[] ids13 = new int[]
	{ 
		2130968832,
		2130968835
	};
	/**
	 * Three entries. Its middle id, 2130969612, at position 1, is the sole entry of ids52, where
	 * it is position 0.
	 */
	public static final int[] ids14 = new int[]
	{ 
		2130968833,
		2130969612,
		2130969929
	};
	/**
	 * 33 entries, positions 0 to 32. Positions 7 to 17 hold the run 2130969139 to 2130969149, so
	 * position p there is 2130969132 + p.
	 */
	public static final int[] ids15 = new int[]
	{ 
		2130968849,
		2130968850,
		2130968851,
		2130968852,
		2130968853,
		2130968854,
		2130968978,
		2130969139,
		2130969140,
		2130969141,
		2130969142,
		2130969143,
		2130969144,
		2130969145,
		2130969146,
		2130969147,
		2130969148,
		2130969149,
		2130969161,
		2130969235,
		2130969644,
		2130969906,
		2130969908,
		2130970023,
		2130970034,
		2130970036,
		2130970204,
		2130970206,
		2130970207,
		2130970214,
		2130970215,
		2130970218,
		2130970221
	};
	/**
	 * Two entries, like ids13, ids19, ids23, ids38, ids40, ids41, ids42 and ids53.
	 */
	public static final int[] ids16 = new int[]
	{ 
		2130969469,
		2130969470
	};
	public static final int[] ids17 = new int[]
	{ 
		2130968671,
		2130969760,
		2130969767
	};
	public static final int[] ids18 = new int[]
	{ 
		2130968848,
		2130969095,
		2130969151,
		2130969152,
		2130969307,
		2130969965,
		2130969971
	};
	public static final int[] ids19 = new int[]
	{ 
		2130968696,
		2130968697
	};
	/**
	 * 17 entries, positions 0 to 16; 2130968671 sits at position 1, as in ids6.
	 */
	public static final int[] ids20 = new int[]
	{ 
		16842766,
		2130968671,
		2130968672,
		2130968712,
		2130969095,
		2130969113,
		2130969170,
		2130969171,
		2130969307,
		2130969325,
		2130969642,
		2130969858,
		2130969891,
		2130969931,
		2130969942,
		2130969965,
		2130970268
	};
	/**
	 * Its only id, 2130968696, is also position 0 of ids19. The two arrays give the same result at
	 * position 0, but only ids19 has a position 1.
	 */
	public static final int[] ids21 = new int[]
	{ 
		2130968696
	};
	/**
	 * Five entries. Positions 1 to 4 hold the same four ids that fill positions 0 to 3 of ids25,
	 * so one slot number cannot serve both arrays.
	 */
	public static final int[] ids22 = new int[]
	{ 
		2130968671,
		2130969576,
		2130969578,
		2130969579,
		2130969580
	};
	public static final int[] ids23 = new int[]
	{ 
		2130969319,
		2130969553
	};
	public static final int[] ids24 = new int[]
	{ 
		16843017,
		16843264,
		2130969237
	};
	public static final int[] ids25 = new int[]
	{ 
		2130969576,
		2130969578,
		2130969579,
		2130969580,
		2130969760,
		2130969762,
		2130969763,
		2130969765,
		2130969767
	};
	public static final int[] ids26 = new int[]
	{ 
		2130969352,
		2130969359,
		2130970250,
		2130970252,
		2130970253
	};
	public static final int[] ids27 = new int[]
	{ 
		2130968945,
		2130968946,
		2130968961,
		2130969357,
		2130969361
	};
	public static final int[] ids28 = new int[]
	{ 
		2130968664,
		2130968665,
		2130968666,
		2130968667,
		2130968671
	};
	/**
	 * Six consecutive ids, so position p holds 2130969581 + p for p from 0 to 5.
	 */
	public static final int[] ids29 = new int[]
	{ 
		2130969581,
		2130969582,
		2130969583,
		2130969584,
		2130969585,
		2130969586
	};
	public static final int[] ids30 = new int[]
	{ 
		16843296,
		16843916,
		2130969085,
		2130969975,
		2130969976,
		2130969977,
		2130969978
	};
	/**
	 * 24 entries, positions 0 to 23. As a worked case, position 22 holds 2130970026 and position
	 * 23 holds 2130970220. A constant of 24 or more would fall outside this array.
	 */
	public static final int[] ids31 = new int[]
	{ 
		16842964,
		16843014,
		16843191,
		16843192,
		16843193,
		16843194,
		16843237,
		2130968671,
		2130968672,
		2130968988,
		2130969095,
		2130969326,
		2130969328,
		2130969330,
		2130969331,
		2130969334,
		2130969335,
		2130969751,
		2130969891,
		2130969931,
		2130969942,
		2130970025,
		2130970026,
		2130970220
	};
	public static final int[] ids32 = new int[]
	{ 
		16842766,
		16843027,
		2130968756,
		2130969367,
		2130969931,
		2130969942
	};
	public static final int[] ids33 = new int[]
	{ 
		16842766,
		16843027,
		2130968791,
		2130969367,
		2130969928,
		2130969931,
		2130969942,
		2130969982
	};
	public static final int[] ids34 = new int[]
	{ 
		16843277,
		2130968671,
		2130969018,
		2130969019,
		2130969020,
		2130969021,
		2130969729,
		2130969868,
		2130970311,
		2130970312,
		2130970313
	};
	public static final int[] ids35 = new int[]
	{ 
		16843191,
		16843192,
		16843193,
		16843194,
		2130969415,
		2130969429,
		2130969430,
		2130969437,
		2130969438,
		2130969443
	};
	public static final int[] ids36 = new int[]
	{ 
		16843237,
		2130968766,
		2130968793,
		2130968795,
		2130968796,
		2130968797,
		2130968798,
		2130969891,
		2130969931,
		2130969942,
		2130970015,
		2130970025,
		2130970026
	};
	/**
	 * Eleven entries. Its ids at positions 5 and 10, 2130968759 and 2130970271, make up all of
	 * ids40. The second one is also the whole of ids65.
	 */
	public static final int[] ids37 = new int[]
	{ 
		16843015,
		2130968748,
		2130968750,
		2130968752,
		2130968753,
		2130968759,
		2130968783,
		2130968800,
		2130969116,
		2130969124,
		2130970271
	};
	public static final int[] ids38 = new int[]
	{ 
		2130970016,
		2130970017
	};
	public static final int[] ids39 = new int[]
	{ 
		2130969054,
		2130969059,
		2130969060,
		2130969062,
		2130969460
	};
	/**
	 * Two entries, holding the same ids as positions 5 and 10 of ids37.
	 */
	public static final int[] ids40 = new int[]
	{ 
		2130968759,
		2130970271
	};
	/**
	 * Just the pair 2130969931 and 2130969942, which also appear side by side in ids7, ids8,
	 * ids10, ids31, ids69 and many other arrays.
	 */
	public static final int[] ids41 = new int[]
	{ 
		2130969931,
		2130969942
	};
	public static final int[] ids42 = new int[]
	{ 
		2130969015,
		2130970024
	};
	public static final int[] ids43 = new int[]
	{ 
		2130970174,
		2130970175,
		2130970176,
		2130970177,
		2130970239,
		2130970240,
		2130970241
	};
	/**
	 * Five entries. It shares 2130969552 with ids45; that id is at position 4 here and position 2
	 * there.
	 */
	public static final int[] ids44 = new int[]
	{ 
		16843958,
		16844144,
		16844159,
		2130969233,
		2130969552
	};
	public static final int[] ids45 = new int[]
	{ 
		16842804,
		16844159,
		2130969552
	};
	public static final int[] ids46 = new int[]
	{ 
		2130968671,
		2130968834,
		2130969449
	};
	public static final int[] ids47 = new int[]
	{ 
		2130969572,
		2130969574,
		2130969722,
		2130970035,
		2130970205
	};
	public static final int[] ids48 = new int[]
	{ 
		16843093,
		16843097,
		16843173,
		2130969129,
		2130969130,
		2130969131,
		2130969132,
		2130969133,
		2130969136,
		2130969150,
		2130969577,
		2130969931
	};
	/**
	 * 24 entries, the same length as ids31. Both accept positions 0 to 23, though they hold
	 * different ids at most positions.
	 */
	public static final int[] ids49 = new int[]
	{ 
		2130968618,
		2130968671,
		2130969095,
		2130969320,
		2130969321,
		2130969329,
		2130969413,
		2130969414,
		2130969416,
		2130969419,
		2130969421,
		2130969422,
		2130969426,
		2130969427,
		2130969428,
		2130969440,
		2130969441,
		2130969442,
		2130969443,
		2130969453,
		2130969454,
		2130969457,
		2130969648,
		2130969650
	};
	public static final int[] ids50 = new int[]
	{ 
		2130968847,
		2130968970,
		2130969128,
		2130969135,
		2130969137,
		2130969138,
		2130969297,
		2130969298,
		2130969424,
		2130969436,
		2130969652,
		2130969760,
		2130969765,
		2130969767,
		2130969909,
		2130969931,
		2130969942,
		2130970032
	};
	/**
	 * 38 entries, positions 0 to 37. Constants of 38 or higher fit only ids10, ids61 or ids69.
	 */
	public static final int[] ids51 = new int[]
	{ 
		16842931,
		16842964,
		16842973,
		16843039,
		2130968715,
		2130969059,
		2130969060,
		2130969083,
		2130969095,
		2130969110,
		2130969297,
		2130969414,
		2130969417,
		2130969420,
		2130969421,
		2130969422,
		2130969423,
		2130969428,
		2130969429,
		2130969430,
		2130969431,
		2130969432,
		2130969433,
		2130969434,
		2130969435,
		2130969439,
		2130969441,
		2130969443,
		2130969444,
		2130969650,
		2130969931,
		2130969942,
		2130970011,
		2130970028,
		2130970029,
		2130970030,
		2130970031,
		2130970229
	};
	/**
	 * A single entry, 2130969612, so position 0 is the only valid slot.
	 */
	public static final int[] ids52 = new int[]
	{ 
		2130969612
	};
	public static final int[] ids53 = new int[]
	{ 
		2130969658,
		2130970272
	};
	public static final int[] ids54 = new int[]
	{
		2130969368
	};
	public static final int[] ids55 = new int[]
	{
		2130968704
	};
	public static final int[] ids56 = new int[]
	{ 
		16842804,
		16843039,
		16843087,
		16843088,
		2130968671,
		2130969025,
		2130969027,
		2130969095,
		2130969236,
		2130969308,
		2130969548,
		2130969549,
		2130969722,
		2130970025,
		2130970026,
		2130970146,
		2130970203
	};
	/**
	 * 29 entries, positions 0 to 28. 2130968671 sits at position 11, the furthest along that id
	 * appears in any array.
	 */
	public static final int[] ids57 = new int[]
	{ 
		16842804,
		16842970,
		16843039,
		16843087,
		16843088,
		16843296,
		16843364,
		2130968638,
		2130968639,
		2130968654,
		2130968661,
		2130968671,
		2130968836,
		2130968937,
		2130969026,
		2130969242,
		2130969297,
		2130969308,
		2130969336,
		2130969461,
		2130969864,
		2130969865,
		2130969910,
		2130969911,
		2130969917,
		2130970033,
		2130970043,
		2130970270,
		2130970282
	};
	/**
	 * Ten entries. Position p holds 2130968983 + p for p from 0 to 4. From position 5 on it holds
	 * 2130968984 + p, because 2130968988 is absent.
	 */
	public static final int[] ids58 = new int[]
	{ 
		2130968983,
		2130968984,
		2130968985,
		2130968986,
		2130968987,
		2130968989,
		2130968990,
		2130968991,
		2130968992,
		2130968993
	};
	public static final int[] ids59 = new int[]
	{ 
		2130968971,
		2130968972,
		2130968973,
		2130968974,
		2130968975,
		2130968976,
		2130968977,
		2130969931,
		2130969942,
		2130970025,
		2130970026
	};
	/**
	 * Eight entries. The first five are the same ids, in the same order, as the start of ids8.
	 */
	public static final int[] ids60 = new int[]
	{ 
		16843039,
		16843040,
		16843840,
		2130968671,
		2130968698,
		2130968982,
		2130969931,
		2130969942
	};
	/**
	 * 41 entries, positions 0 to 40. A constant of 40 reads its last id, 2130970253; 41 is one
	 * past its end.
	 */
	public static final int[] ids61 = new int[]
	{ 
		16842766,
		16842788,
		16842948,
		16843078,
		16843486,
		16843487,
		2130968784,
		2130969295,
		2130969296,
		2130969452,
		2130969455,
		2130969659,
		2130970171,
		2130970172,
		2130970173,
		2130970178,
		2130970179,
		2130970180,
		2130970184,
		2130970185,
		2130970190,
		2130970191,
		2130970192,
		2130970196,
		2130970197,
		2130970198,
		2130970199,
		2130970234,
		2130970235,
		2130970236,
		2130970238,
		2130970242,
		2130970243,
		2130970244,
		2130970245,
		2130970246,
		2130970247,
		2130970248,
		2130970249,
		2130970251,
		2130970253
	};
	public static final int[] ids62 = new int[]
	{ 
		2130969987,
		2130969988,
		2130969989
	};
	public static final int[] ids63 = new int[]
	{ 
		16843039,
		2130968615,
		2130968641,
		2130968668,
		2130968671,
		2130968672,
		2130969095,
		2130969638,
		2130969931,
		2130969942
	};
	public static final int[] ids64 = new int[]
	{ 
		2130970296
	};
	public static final int[] ids65 = new int[]
	{
		2130970271
	};
	public static final int[] ids66 = new int[]
	{ 
		16842754,
		16842994,
		16843087
	};
	/**
	 * 27 entries. Position p holds 2130970055 + p for p up to 21. After that, 2130970078 and
	 * 2130970079 fill positions 22 and 23, and 2130970081 to 2130970083 fill 24 to 26.
	 */
	public static final int[] ids67 = new int[]
	{ 
		2130970055,
		2130970056,
		2130970057,
		2130970058,
		2130970059,
		2130970060,
		2130970061,
		2130970062,
		2130970063,
		2130970064,
		2130970065,
		2130970066,
		2130970067,
		2130970068,
		2130970069,
		2130970070,
		2130970071,
		2130970072,
		2130970073,
		2130970074,
		2130970075,
		2130970076,
		2130970078,
		2130970079,
		2130970081,
		2130970082,
		2130970083
	};
	public static final int[] ids68 = new int[]
	{ 
		2130970154
	};
	/**
	 * 75 entries, positions 0 to 74. It is the only array that the constants above 41 can address.
	 * Position 7 holds 2130968720, position 42 holds 2130969134, and position 74 holds 2130970042.
	 */
	public static final int[] ids69 = new int[]
	{ 
		16842766,
		16842906,
		16843039,
		16843071,
		16843088,
		16843095,
		16843098,
		2130968720,
		2130968721,
		2130968722,
		2130968723,
		2130968724,
		2130968725,
		2130968726,
		2130968727,
		2130968728,
		2130968729,
		2130968730,
		2130968994,
		2130968995,
		2130968996,
		2130968997,
		2130968998,
		2130968999,
		2130969002,
		2130969003,
		2130969102,
		2130969103,
		2130969104,
		2130969105,
		2130969106,
		2130969107,
		2130969108,
		2130969109,
		2130969117,
		2130969118,
		2130969119,
		2130969120,
		2130969121,
		2130969122,
		2130969125,
		2130969126,
		2130969134,
		2130969302,
		2130969303,
		2130969304,
		2130969305,
		2130969312,
		2130969313,
		2130969314,
		2130969315,
		2130969316,
		2130969771,
		2130969772,
		2130969773,
		2130969774,
		2130969775,
		2130969806,
		2130969807,
		2130969808,
		2130969854,
		2130969855,
		2130969856,
		2130969931,
		2130969942,
		2130970004,
		2130970005,
		2130970006,
		2130970007,
		2130970008,
		2130970009,
		2130970010,
		2130970040,
		2130970041,
		2130970042
	};
	public static final int[] ids70 = new int[]
	{ 
		16842804,
		2130969111,
		2130969112
	};
	/**
	 * Nine entries, positions 0 to 8. 2130968671 sits at position 7 here, as in ids31.
	 */
	public static final int[] ids71 = new int[]
	{ 
		16842804,
		16842904,
		16842965,
		16842998,
		16843071,
		16843072,
		16843087,
		2130968671,
		2130969964
	};
}
