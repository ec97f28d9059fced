package com.taltarix.ivgl;

/*
	stroke data of one VectorFont glyph, read one x,y pair at a time
*/
class Glyph {

      // data[0] is the count of values after it; then come x,y pairs
      private int[] data;
      private int next;

      Glyph(int[] data) {
            this.data = data;
      }

      int[] first() {
            next = 1;
            return next();
      }

      int[] next() {
            next += 2;
            return new int[] { data[next - 2], data[next - 1] };
      }
}
