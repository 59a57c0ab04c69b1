/*
 * Holds an ordered list of leak trace elements and renders it as text: either one compact line
 * with each element marked by a bullet, or the elements' own detailed texts joined with no
 * separator.
 */
package com.ximalaya.ting.android.mm.internal.analyzer;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public final class LeakTrace implements Serializable {

  public final List<LeakTraceElement> elements;

  LeakTrace(List<LeakTraceElement> elements) {
    this.elements = elements;
  }

  @Override
  public String toString() {
    AppMethodBeat.i(23732);
    StringBuilder string = new StringBuilder();
    // Elements after the first also get an arrow, and every element ends with '#': two elements A
    // and B give "* A#* ↳ B#". An empty list gives an empty string.
    for (int i = 0; i < elements.size(); i++) {
      LeakTraceElement element = elements.get(i);
      string.append("* ");
      if (i != 0) {
        string.append("\u21b3 ");
      }
      string.append(element.toString());
      string.append('#');
    }
    String s = string.toString();
    AppMethodBeat.o(23732);
    return s;
  }

  public String toDetailedString() {
    AppMethodBeat.i(23733);
    String s = "";
    Iterator<LeakTraceElement> iterator = elements.iterator();
    while (iterator.hasNext()) {
      s += iterator.next().toDetailedString();
    }
    AppMethodBeat.o(23733);
    return s;
  }
}
