/*
 * Adapts a StringSimilarity to the SimilarityScorer interface by forwarding each call unchanged to
 * the wrapped scorer.
 */
package com.lanbetor.music.similarity;

public final class DelegatingScorer implements SimilarityScorer {
    private StringSimilarity scorer;

   public DelegatingScorer (StringSimilarity scorer) {
        this.scorer = scorer;
    }

    @Override
    public final double similarity(String first, String second) {
        return this.scorer.similarity(first, second);
    }
}
