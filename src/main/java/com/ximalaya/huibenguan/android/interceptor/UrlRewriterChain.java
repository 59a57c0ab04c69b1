/*
 * Runs each registered rewriter in list order, each one receiving the previous output; the
 * constructor registers a single UnicomUrlRewriter.
 */
package com.ximalaya.huibenguan.android.interceptor;

import com.ximalaya.ting.kid.baseutils.UrlRewriter;

import java.util.ArrayList;
import java.util.List;

public class UrlRewriterChain implements UrlRewriter {
    private List<UrlRewriter> rewriters;

    public UrlRewriterChain() {
        rewriters = new ArrayList<>();
        rewriters.add(new UnicomUrlRewriter());
    }

    @Override
    public String rewrite(String originalUrl) {
        String rewrittenUrl = originalUrl;
        for (UrlRewriter rewriter : rewriters) {
            rewrittenUrl = rewriter.rewrite(rewrittenUrl);
        }
        return rewrittenUrl;
    }
}
