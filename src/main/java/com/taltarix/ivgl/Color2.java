package com.taltarix.ivgl;

/*
	color of VectorFont text, components 0..1
*/
class Color2 {
      double red;
      double green;
      double blue;
}
