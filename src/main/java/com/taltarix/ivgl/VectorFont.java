/*
 * Holds a fixed stroke font for character codes 0 to 127 and draws strings through a Plotter as
 * connected lines. The constructor fills a 128-slot table with Glyph objects built from integer
 * arrays of coordinates. drawString looks up each character with getGlyph and passes it to
 * drawGlyph with an x offset that grows by 10 per character. drawGlyph walks the glyph's
 * coordinate pairs, multiplies them by the shared scale and sends them to the Plotter, treating
 * pairs whose first value is 15 as stroke breaks or the end marker. setScale changes that scale
 * for every later draw call.
 */
package com.taltarix.ivgl;

/*
	stores a list of glyphs and provides rendering methods
*/
public class VectorFont {

      /**
       * Indexed directly by character code; slots left null have no shape and are skipped by
       * drawGlyph.
       */
      private Glyph[] glyphs = null;
      /**
       * Table size and the upper bound that getGlyph checks; codes at or above it get glyph 0.
       */
      private int glyphCount = 128;
      /**
       * Multiplier applied both to glyph coordinates and to the per-character offset; it is 1.0
       * after construction, and setScale accepts zero or negative values without a check.
       */
      private double scale;

      public VectorFont() {

            glyphs = new Glyph[glyphCount];
	    for (int i = 0; i < glyphCount; i++) {
		glyphs[i] = null;
	    }

            // font definition
            int g0[] =
            { 12, 0, 0, 0, 14, 7, 14, 7, 0, 0, 0, 15, 15 // []
            };

	    // Each array starts with the count of values after it (12 here), then x,y pairs on a grid
	    // about 0..6 wide and 0..14 high; 15,0 splits strokes and 15,15 ends the glyph. Glyph 0
	    // traces the closed box (0,0),(0,14),(7,14),(7,0),(0,0) and is the fallback for codes
	    // outside the table.
	    glyphs[0] = new Glyph(g0);
            int g32[] =
            { 4, 15, 0, 15, 15 // space
            };

	    // Space has no coordinate pairs besides the two markers, and its count of 4 covers just
	    // those.
	    glyphs[32] = new Glyph(g32);
            int g33[] =
            { 12, 0, 14, 0, 5, 15, 0, 0, 4, 0, 3, 15, 15 // !
            };

	    glyphs[33] = new Glyph(g33);
            int g34[] =
            { 12, 0, 14, 0, 10, 15, 0, 3, 14, 3, 10, 15, 15 // "
            };

	    glyphs[34] = new Glyph(g34);
            // '#' is four separate two-point strokes joined by three 15,0 breaks: 12 pairs in all,
            // hence the count of 24.
            int g35[] =
            { 24, 0, 6, 7, 6, 15, 0, 7, 9, 0, 9, 15, 0, 2, 11, 2, 4, 15, 0, 5, 4, 5, 11, 15, 15 // #
            };

	    glyphs[35] = new Glyph(g35);
            int g36[] =
            { 32, 0, 5, 2, 3, 4, 3, 6, 5, 6, 6, 4, 8, 2, 8, 0, 10, 0, 11, 2, 13, 4, 13, 6, 11, 15, 0, 3, 14, 3, 2, 15, 15 // $
            };

	    glyphs[36] = new Glyph(g36);
            int g37[] =
            { 30, 1, 13, 0, 13, 0, 14, 1, 14, 1, 13, 15, 0, 6, 14, 0, 3, 15, 0, 5, 4, 6, 4, 6, 3, 5, 3, 5, 4, 15, 15 // %
            };

	    glyphs[37] = new Glyph(g37);
            int g38[] =
            { 26, 6, 3, 1, 12, 1, 13, 2, 14, 3, 14, 4, 13, 4, 12, 0, 7, 0, 4, 1, 3, 4, 3, 6, 6, 15, 15 // &
            };

	    glyphs[38] = new Glyph(g38);
            int g39[] =
            { 14, 0, 11, 1, 13, 1, 14, 0, 14, 0, 13, 1, 13, 15, 15 // '
            };

	    glyphs[39] = new Glyph(g39);
            int g40[] =
            { 10, 2, 3, 0, 5, 0, 12, 2, 14, 15, 15 // (
            };

            glyphs[40] = new Glyph(g40);
            int g41[] =
            { 10, 0, 3, 2, 5, 2, 12, 0, 14, 15, 15 // )
            };

	    glyphs[41] = new Glyph(g41);
            int g42[] =
            { 18, 0, 6, 6, 10, 15, 0, 0, 10, 6, 6, 15, 0, 3, 5, 3, 11, 15, 15 // *
            };

	    glyphs[42] = new Glyph(g42);
            int g43[] =
            { 12, 3, 4, 3, 10, 15, 0, 0, 7, 6, 7, 15, 15 // +
            };

	    glyphs[43] = new Glyph(g43);
            int g44[] =
            { 14, 0, 1, 1, 3, 1, 4, 0, 4, 0, 3, 1, 3, 15, 15 // ,
            };

	    glyphs[44] = new Glyph(g44);
            int g45[] =
            { 6, 0, 8, 6, 8, 15, 15 // -
            };

	    glyphs[45] = new Glyph(g45);
            int g46[] =
            { 12, 0, 3, 0, 4, 1, 4, 1, 3, 0, 3, 15, 15 // .
            };

	    glyphs[46] = new Glyph(g46);
            int g47[] =
            { 6, 0, 3, 6, 14, 15, 15 // /
            };

	    glyphs[47] = new Glyph(g47);
            // In '0' the break is written 15,14 rather than 15,0; drawGlyph treats both second
            // values alike, so the diagonal from 5,13 to 1,4 starts a new stroke.
            int g48[] =
            { 26, 6, 12, 4, 14, 2, 14, 0, 12, 0, 5, 2, 3, 4, 3, 6, 5, 6, 12, 15, 14, 5, 13, 1, 4, 15, 15 // 0
            };

	    glyphs[48] = new Glyph(g48);
            // '1' draws the flag and stem as one stroke, then after a 15,0 break draws the base
            // from 0,3 to 4,3.
            int g49[] =
            { 14, 0, 12, 2, 14, 2, 3, 15, 0, 0, 3, 4, 3, 15, 15 // 1
            };

	    glyphs[49] = new Glyph(g49);
            int g50[] =
            { 20, 0, 10, 0, 12, 2, 14, 4, 14, 6, 12, 6, 10, 0, 5, 0, 3, 6, 3, 15, 15 // 2
            };

	    glyphs[50] = new Glyph(g50);
            int g51[] =
            { 28, 0, 12, 2, 14, 4, 14, 6, 12, 6, 11, 4, 9, 2, 9, 4, 9, 6, 7, 6, 5, 4, 3, 2, 3, 0, 5, 15, 15 // 3
            };

	    glyphs[51] = new Glyph(g51);
            int g52[] =
            { 10, 4, 3, 4, 14, 0, 6, 6, 6, 15, 15 // 4
            };

	    glyphs[52] = new Glyph(g52);
            int g53[] =
            { 22, 0, 7, 0, 5, 2, 3, 4, 3, 6, 5, 6, 8, 4, 10, 0, 10, 0, 14, 6, 14, 15, 15 // 5
            };

	    glyphs[53] = new Glyph(g53);
            int g54[] =
            { 24, 6, 12, 4, 14, 2, 14, 0, 12, 0, 5, 2, 3, 4, 3, 6, 5, 6, 7, 4, 9, 0, 9, 15, 15 // 6
            };

	    glyphs[54] = new Glyph(g54);
            // Strokes may run in any direction: '7' starts at the foot 3,3, goes up to 6,14 and
            // then left to 0,14.
            int g55[] =
            { 8, 3, 3, 6, 14, 0, 14, 15, 15 // 7
            };

	    glyphs[55] = new Glyph(g55);
            int g56[] =
            { 34, 4, 9, 6, 11, 6, 12, 4, 14, 2, 14, 0, 12, 0, 11, 2, 9, 4, 9, 6, 7, 6, 5, 4, 3, 2, 3, 0, 5, 0, 7, 2, 9, 15, 15 // 8
            };

	    glyphs[56] = new Glyph(g56);
            int g57[] =
            { 24, 0, 5, 2, 3, 4, 3, 6, 5, 6, 12, 4, 14, 2, 14, 0, 12, 0, 10, 2, 8, 6, 8, 15, 15 // 9
            };

	    glyphs[57] = new Glyph(g57);
            int g58[] =
            { 24, 0, 4, 1, 4, 1, 5, 0, 5, 0, 4, 15, 0, 0, 10, 1, 10, 1, 11, 0, 11, 0, 10, 15, 15 // :
            };

	    glyphs[58] = new Glyph(g58);
            int g59[] =
            { 26, 0, 1, 1, 3, 1, 4, 0, 4, 0, 3, 1, 3, 15, 0, 0, 9, 1, 9, 1, 10, 0, 10, 0, 9, 15, 15 // ;
            };

	    glyphs[59] = new Glyph(g59);
            int g60[] =
            { 8, 6, 12, 0, 9, 6, 6, 15, 15 // <
            };

	    glyphs[60] = new Glyph(g60);
            int g61[] =
            { 12, 0, 6, 6, 6, 15, 0, 0, 10, 6, 10, 15, 15 // =
            };

	    glyphs[61] = new Glyph(g61);
            int g62[] =
            { 8, 0, 6, 6, 9, 0, 12, 15, 15 // >
            };

	    glyphs[62] = new Glyph(g62);
            int g63[] =
            { 22, 3, 3, 3, 4, 15, 0, 3, 5, 3, 7, 6, 10, 6, 12, 4, 14, 2, 14, 0, 12, 15, 15 // ?
            };

	    glyphs[63] = new Glyph(g63);
            int g64[] =
            { 36, 4, 7, 3, 6, 2, 7, 2, 10, 3, 11, 4, 10, 4, 7, 5, 6, 6, 7, 6, 12, 4, 14, 2, 14, 0, 12, 0, 5, 2, 3, 4, 3, 6, 5, 15, 15 // @
            };

	    glyphs[64] = new Glyph(g64);
            int g65[] =
            { 20, 0, 3, 0, 12, 2, 14, 4, 14, 6, 12, 6, 3, 15, 0, 0, 9, 6, 9, 15, 15 // A
            };

	    glyphs[65] = new Glyph(g65);
            int g66[] =
            { 28, 0, 3, 4, 3, 6, 5, 6, 7, 4, 9, 6, 11, 6, 12, 4, 14, 0, 14, 0, 3, 15, 0, 0, 9, 4, 9, 15, 15 // B
            };

	    glyphs[66] = new Glyph(g66);
            int g67[] =
            { 18, 6, 12, 4, 14, 2, 14, 0, 12, 0, 5, 2, 3, 4, 3, 6, 5, 15, 15 // C
            };

	    glyphs[67] = new Glyph(g67);
            int g68[] =
            { 16, 6, 12, 4, 14, 0, 14, 0, 3, 4, 3, 6, 5, 6, 12, 15, 15 // D
            };

	    glyphs[68] = new Glyph(g68);
            int g69[] =
            { 16, 6, 14, 0, 14, 0, 3, 6, 3, 15, 0, 0, 9, 4, 9, 15, 15 // E
            };

	    glyphs[69] = new Glyph(g69);
            int g70[] =
            { 14, 6, 14, 0, 14, 0, 3, 15, 0, 0, 9, 4, 9, 15, 15 // F
            };

	    glyphs[70] = new Glyph(g70);
            int g71[] =
            { 22, 6, 12, 4, 14, 2, 14, 0, 12, 0, 5, 2, 3, 4, 3, 6, 5, 6, 7, 4, 7, 15, 15 // G
            };

	    glyphs[71] = new Glyph(g71);
            int g72[] =
            { 18, 0, 3, 0, 14, 15, 0, 0, 9, 6, 9, 15, 0, 6, 14, 6, 3, 15, 15 // H
            };

	    glyphs[72] = new Glyph(g72);
            int g73[] =
            { 18, 0, 3, 4, 3, 15, 0, 2, 3, 2, 14, 15, 0, 0, 14, 4, 14, 15, 15 // I
            };

	    glyphs[73] = new Glyph(g73);
            int g74[] =
            { 18, 0, 5, 1, 3, 3, 3, 4, 5, 4, 14, 15, 0, 2, 14, 6, 14, 15, 15 // J
            };

	    glyphs[74] = new Glyph(g74);
            int g75[] =
            { 18, 0, 14, 0, 3, 15, 0, 0, 9, 6, 14, 15, 0, 0, 9, 6, 3, 15, 15 // K
            };

	    glyphs[75] = new Glyph(g75);
            int g76[] =
            { 8, 0, 14, 0, 3, 6, 3, 15, 15 // L
            };

	    glyphs[76] = new Glyph(g76);
            // 'M' is one unbroken stroke of five points, so it needs no 15,0 break: 10 coordinates
            // plus the end marker give its count of 12.
            int g77[] =
            { 12, 0, 3, 0, 14, 3, 3, 6, 14, 6, 3, 15, 15 // M
            };

	    glyphs[77] = new Glyph(g77);
            int g78[] =
            { 10, 0, 3, 0, 14, 6, 3, 6, 14, 15, 15 // N
            };

	    glyphs[78] = new Glyph(g78);
            int g79[] =
            { 20, 2, 3, 4, 3, 6, 5, 6, 12, 4, 14, 2, 14, 0, 12, 0, 5, 2, 3, 15, 15 // O
            };

	    glyphs[79] = new Glyph(g79);
            int g80[] =
            { 16, 0, 3, 0, 14, 4, 14, 6, 12, 6, 10, 4, 8, 0, 8, 15, 15 // P
            };

	    glyphs[80] = new Glyph(g80);
            int g81[] =
            { 26, 2, 3, 4, 3, 6, 5, 6, 12, 4, 14, 2, 14, 0, 12, 0, 5, 2, 3, 15, 0, 3, 6, 6, 2, 15, 15 // Q
            };

	    // 'Q' repeats the 'O' outline and adds the tail 3,6 to 6,2 after a break, which raises the
	    // count from 20 to 26.
	    glyphs[81] = new Glyph(g81);
            int g82[] =
            { 22, 0, 3, 0, 14, 4, 14, 6, 12, 6, 10, 4, 8, 0, 8, 15, 0, 4, 8, 6, 3, 15, 15 // R
            };

	    glyphs[82] = new Glyph(g82);
            int g83[] =
            { 26, 0, 5, 2, 3, 4, 3, 6, 5, 6, 7, 4, 9, 2, 9, 0, 11, 0, 12, 2, 14, 4, 14, 6, 12, 15, 15 // S
            };

	    glyphs[83] = new Glyph(g83);
            int g84[] =
            { 12, 0, 14, 6, 14, 15, 0, 3, 14, 3, 3, 15, 15 // T
            };

	    glyphs[84] = new Glyph(g84);
            int g85[] =
            { 14, 0, 14, 0, 5, 2, 3, 4, 3, 6, 5, 6, 14, 15, 15 // U
            };

	    glyphs[85] = new Glyph(g85);
            int g86[] =
            { 8, 0, 14, 3, 3, 6, 14, 15, 15 // V
            };

	    glyphs[86] = new Glyph(g86);
            int g87[] =
            { 12, 0, 14, 1, 3, 3, 9, 5, 3, 6, 14, 15, 15 // W
            };

	    glyphs[87] = new Glyph(g87);
            int g88[] =
            { 12, 0, 14, 6, 3, 15, 0, 0, 3, 6, 14, 15, 15 // X
            };

	    glyphs[88] = new Glyph(g88);
            int g89[] =
            { 14, 3, 3, 3, 9, 0, 14, 15, 0, 3, 9, 6, 14, 15, 15 // Y
            };

	    glyphs[89] = new Glyph(g89);
            int g90[] =
            { 16, 0, 14, 6, 14, 0, 3, 6, 3, 15, 0, 1, 9, 5, 9, 15, 15 // Z
            };

	    glyphs[90] = new Glyph(g90);
            int g91[] =
            { 10, 3, 3, 0, 3, 0, 14, 3, 14, 15, 15 // [
            };

	    glyphs[91] = new Glyph(g91);
            int g92[] =
            { 6, 0, 14, 6, 3, 15, 15 // backslash
            };

	    glyphs[92] = new Glyph(g92);
            int g93[] =
            { 10, 0, 3, 3, 3, 3, 14, 0, 14, 15, 15 // ]
            };

	    glyphs[93] = new Glyph(g93);
            int g94[] =
            { 14, 3, 4, 3, 13, 15, 0, 0, 9, 3, 13, 6, 9, 15, 15 // ^
            };

	    glyphs[94] = new Glyph(g94);
            int g95[] =
            { 14, 0, 8, 6, 8, 15, 0, 3, 11, 0, 8, 3, 5, 15, 15 // _
            };

	    glyphs[95] = new Glyph(g95);
            int g96[] =
            { 6, 0, 14, 3, 10, 15, 15 // `
            };

	    glyphs[96] = new Glyph(g96);
            int g97[] =
            { 20, 5, 4, 4, 3, 1, 3, 0, 4, 0, 7, 2, 9, 5, 9, 5, 4, 6, 3, 15, 15 // a
            };

	    glyphs[97] = new Glyph(g97);
            int g98[] =
            { 24, 0, 3, 0, 14, 15, 0, 0, 8, 1, 9, 4, 9, 5, 8, 5, 4, 4, 3, 1, 3, 0, 4, 15, 15 // b
            };

	    glyphs[98] = new Glyph(g98);
            int g99[] =
            { 18, 5, 8, 4, 9, 1, 9, 0, 8, 0, 4, 1, 3, 4, 3, 5, 4, 15, 15 // c
            };

	    glyphs[99] = new Glyph(g99);
            int g100[] =
            { 24, 5, 3, 5, 14, 15, 0, 5, 8, 4, 9, 1, 9, 0, 8, 0, 4, 1, 3, 4, 3, 5, 4, 15, 15 // d
            };

	    glyphs[100] = new Glyph(g100);
            int g101[] =
            { 20, 0, 6, 5, 6, 5, 8, 4, 9, 1, 9, 0, 8, 0, 4, 1, 3, 5, 3, 15, 15 // e
            };

	    glyphs[101] = new Glyph(g101);
            int g102[] =
            { 18, 2, 3, 2, 13, 3, 14, 5, 14, 6, 13, 15, 0, 0, 9, 4, 9, 15, 15 // f
            };

	    glyphs[102] = new Glyph(g102);
            int g103[] =
            { 30, 5, 4, 4, 3, 1, 3, 0, 4, 0, 8, 1, 9, 4, 9, 5, 8, 15, 0, 5, 9, 5, 2, 4, 0, 1, 0, 0, 2, 15, 15 // g
            };

	    // Descenders go below the y=3 line that most letters rest on: the tail of 'g' reaches y=0,
	    // as do those of j, p, q and y.
	    glyphs[103] = new Glyph(g103);
            int g104[] =
            { 18, 0, 14, 0, 3, 15, 0, 0, 7, 1, 9, 4, 9, 5, 7, 5, 3, 15, 15 // h
            };

	    glyphs[104] = new Glyph(g104);
            int g105[] =
            { 12, 2, 3, 2, 9, 15, 0, 2, 10, 2, 11, 15, 15 // i
            };

	    glyphs[105] = new Glyph(g105);
            int g106[] =
            { 18, 0, 2, 1, 0, 3, 0, 4, 2, 4, 9, 15, 0, 4, 10, 4, 11, 15, 15 // j
            };

	    glyphs[106] = new Glyph(g106);
            int g107[] =
            { 18, 0, 14, 0, 3, 15, 0, 0, 8, 4, 11, 15, 0, 0, 8, 5, 3, 15, 15 // k
            };

	    glyphs[107] = new Glyph(g107);
            int g108[] =
            { 8, 2, 3, 2, 14, 0, 14, 15, 15 // l
            };

	    glyphs[108] = new Glyph(g108);
            int g109[] =
            { 30, 0, 9, 0, 3, 15, 0, 0, 7, 1, 9, 2, 9, 3, 7, 3, 3, 15, 0, 3, 7, 4, 9, 5, 9, 6, 7, 6, 3, 15, 15 // m
            };

	    glyphs[109] = new Glyph(g109);
            int g110[] =
            { 18, 0, 9, 0, 3, 15, 0, 0, 7, 1, 9, 3, 9, 4, 7, 4, 3, 15, 15 // n
            };

	    glyphs[110] = new Glyph(g110);
            int g111[] =
            { 20, 1, 3, 4, 3, 5, 4, 5, 8, 4, 9, 1, 9, 0, 8, 0, 4, 1, 3, 15, 15 // o
            };

	    glyphs[111] = new Glyph(g111);
            int g112[] =
            { 24, 0, 9, 0, 0, 15, 0, 0, 7, 1, 9, 4, 9, 5, 8, 5, 4, 4, 3, 1, 3, 0, 4, 15, 15 // p
            };

	    glyphs[112] = new Glyph(g112);
            int g113[] =
            { 24, 5, 9, 5, 0, 15, 0, 5, 7, 4, 9, 1, 9, 0, 8, 0, 4, 1, 3, 4, 3, 5, 4, 15, 15 // q
            };

	    glyphs[113] = new Glyph(g113);
            int g114[] =
            { 16, 0, 9, 0, 3, 15, 0, 0, 7, 1, 9, 3, 9, 4, 7, 15, 15 // r
            };

	    glyphs[114] = new Glyph(g114);
            int g115[] =
            { 26, 0, 4, 1, 3, 4, 3, 5, 4, 5, 5, 4, 6, 1, 6, 0, 7, 0, 8, 1, 9, 4, 9, 5, 8, 15, 15 // s
            };

	    glyphs[115] = new Glyph(g115);
            int g116[] =
            { 12, 2, 3, 2, 14, 15, 0, 0, 9, 4, 9, 15, 15 // t
            };

	    glyphs[116] = new Glyph(g116);
            int g117[] =
            { 18, 0, 9, 0, 4, 1, 3, 4, 3, 5, 4, 15, 0, 5, 9, 5, 3, 15, 15 // u
            };

	    glyphs[117] = new Glyph(g117);
            int g118[] =
            { 8, 0, 9, 3, 3, 6, 9, 15, 15 // v
            };

	    glyphs[118] = new Glyph(g118);
            int g119[] =
            { 12, 0, 9, 1, 3, 3, 6, 5, 3, 6, 9, 15, 15 // w
            };

	    glyphs[119] = new Glyph(g119);
            int g120[] =
            { 12, 0, 9, 4, 3, 15, 0, 0, 3, 4, 9, 15, 15 // x
            };

	    glyphs[120] = new Glyph(g120);
            int g121[] =
            { 12, 0, 9, 3, 3, 15, 0, 6, 9, 1, 0, 15, 15 // y
            };

	    glyphs[121] = new Glyph(g121);
            int g122[] =
            { 10, 0, 9, 5, 9, 0, 3, 5, 3, 15, 15 // z
            };

	    glyphs[122] = new Glyph(g122);
            int g123[] =
            { 20, 5, 2, 3, 2, 2, 4, 2, 7, 0, 8, 2, 9, 2, 12, 3, 14, 5, 14, 15, 15 // {
            };

	    glyphs[123] = new Glyph(g123);
            int g124[] =
            { 6, 0, 3, 0, 14, 15, 15 // |
            };

	    glyphs[124] = new Glyph(g124);
            int g125[] =
            { 20, 0, 2, 2, 2, 3, 4, 3, 7, 5, 8, 3, 9, 3, 12, 2, 14, 0, 14, 15, 15 // }
            };

	    glyphs[125] = new Glyph(g125);
            int g126[] =
            { 10, 0, 7, 2, 8, 4, 7, 6, 8, 15, 15 // ~
            };

	    glyphs[126] = new Glyph(g126);


            // Set last so a new font draws at unit size: a point at x=6 in the first character
            // lands at 6.0.
            scale = 1.0;
      }

      /*
	sets the scale of the font
      */
      public void setScale(double scale) {
          // Takes effect on the next drawGlyph call, because each point is multiplied at draw
          // time; scale 2, for example, turns the 10-unit step between characters into 20.
          this.scale = scale;
      };

      /*
	the font is drawn initially as translated to have (0,0) at bottom
	left.  Next, it gets scaled up.

	c:	color of the string.
      */
      public void drawString(Plotter plotterIf, String str, Color2 c) {
            Glyph glyph;
            int index = 0;
            // A null str fails here with a NullPointerException before any Plotter call.
            int length = str.length();
            
            // An empty string returns before beginText, so the Plotter gets no beginText/endText
            // pair at all.
            if (length == 0)
                  return;

            // The colour is set once for the whole string; drawGlyph relies on it and never sets
            // colour itself. endText below closes this bracket.
            plotterIf.beginText();
            plotterIf.setColor(c.red, c.green, c.blue);

            for (int i=0; i<length; i++) {

                // charAt yields an unsigned char widened to int, so from this caller only codes of
                // 128 and up take getGlyph's fallback to glyph 0.
                glyph = getGlyph(str.charAt(i));
                drawGlyph(plotterIf, glyph, index);
                // Each cell is 10 units wide, while most glyph x values stay within 0..6, which
                // leaves a gap; the third character draws with index 20, before scaling.
                index += 10;

            } // end of for
            plotterIf.endText();
      }

      /*
	draw an individual glyph offset by index
	assumes that the current color in the renderer has been set.
      */
      protected void drawGlyph(Plotter plotterIf, Glyph glyph, int index) {
            int[] data;
            double x, y;
            // One two-element buffer, refilled before each plain vertex call, so the Plotter
            // receives the same array every time.
            double[] pts = new double[2];
            // set after a stroke break; the next point restarts the line
            boolean pen = false;

            // Null glyphs come from unassigned codes in getGlyph; returning here draws nothing and
            // also skips beginLine.
            if (glyph == null)
                  return;

            // A line is opened before the first pair; the loop below exits only through the
            // returns under marker 15.
            plotterIf.beginLine();
            data = glyph.first();

	    while (true) {

                  // An x value of 15 is reserved as a marker, so no glyph point may sit at x=15;
                  // any other value is drawn as a coordinate.
                  switch (data[0]) {

                  case 15:
                        switch (data[1]) {
                        // Both 15,14 and 15,0 close the current line; the font data uses 15,0
                        // between strokes and 15,14 inside '0'.
                        case 14:
                        case 0:
                              plotterIf.endLine();
                              pen = true;
                              break;
                              // end of the glyph data
                        case 15:
                              // 15,15 ends the glyph: the open line is closed and the method
                              // returns, its only normal exit.
                              plotterIf.endLine();
                              return;
                        default:
                              // Any other 15,x pair prints a message and stops drawing this glyph;
                              // drawString still moves on to the next character.
                              System.out.println("Problem in DrawChar");
                              return;

                        } // end of switch

                  default:
                        // The offset is added before scaling, so it scales too: point 3,9 in the
                        // third character (index 20) at scale 2 becomes x=46, y=18.
                        x = (data[0]+index)*scale;
                        y = data[1]*scale;
                        if (!pen) {
			      pts[0] = x;
                              pts[1] = y;
			      plotterIf.vertex(pts);

                        } else {
                              plotterIf.vertex3d(x, y, 0.0, false);
                              plotterIf.beginLine();
                              pen = false;
                        } // end of if-else
                  } // end of switch
                  // Replaces data with whatever glyph.next() returns; the switch at the top then
                  // reads its first two entries.
                  data = glyph.next();

	    } // end of while
      }

      /*
	returns a pointer to the requested glyph
      */
      Glyph getGlyph(int index) {

	    // Codes outside 0..127 fall back to glyph 0, the box. Codes 1 to 31 and 127 are in range
	    // but hold no glyph, so they return null. drawGlyph then draws nothing for them, but
	    // drawString still moves on one cell.
	    if (index < 0 || index >= glyphCount)
                  return glyphs[0];
            else
                  return glyphs[index];

      }

}
