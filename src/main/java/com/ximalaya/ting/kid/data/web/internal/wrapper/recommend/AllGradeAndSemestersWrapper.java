/*
 * Parses textbook grades and terms and combines them into one AllTextBookGradeAndTerm; Data, not
 * the wrapper, does the conversion.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.recommend;

import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.column.AllTextBookGradeAndTerm;
import com.ximalaya.ting.kid.domain.model.column.TextBookGrade;
import com.ximalaya.ting.kid.domain.model.column.TextBookTerm;

import java.util.Collections;
import java.util.List;

public class AllGradeAndSemestersWrapper extends
    BaseWrapper<AllGradeAndSemestersWrapper.Data> {

  public static class Data implements Convertible<AllTextBookGradeAndTerm> {
    public List<TextBookGrade> grades;
    public List<TextBookTerm> terms;

    @Override
    public AllTextBookGradeAndTerm convert() {
      // The constructor takes terms first, then grades; a missing list is passed as an immutable
      // empty list.
      return new AllTextBookGradeAndTerm(terms == null ? Collections.emptyList() : terms,
          grades == null ? Collections.emptyList() : grades);
    }
  }
}
