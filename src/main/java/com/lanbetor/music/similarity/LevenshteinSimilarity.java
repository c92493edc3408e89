/*
 * Scores two strings as one minus their case-insensitive edit distance divided by the longer
 * length. Two empty strings score 1.
 */
package com.lanbetor.music.similarity;

public final class LevenshteinSimilarity implements StringSimilarity {
    @Override
    public final double similarity(String first, String second) {
        int max = Math.max(first.length(), second.length());
        // For example, "Abba" and "abbey" have a distance of 2 and a max of 5, so the score is 3/5
        // = 0.6.
        return max == 0 ? 1.0d : ((double) (max - levenshteinDistance(first, second))) / ((double) max);
    }

    // Case-insensitive edit distance, computed with a single reused row.
    private static int levenshteinDistance(String first, String second) {
        String lowerFirst = first.toLowerCase();
        String lowerSecond = second.toLowerCase();
        int[] row = new int[(lowerSecond.length() + 1)];
        for (int i = 0; i <= lowerFirst.length(); i++) {
            int previous = i;
            for (int j = 0; j <= lowerSecond.length(); j++) {
                if (i == 0) {
                    row[j] = j;
                } else if (j > 0) {
                    // row[j-1] still holds the diagonal value and row[j] the value above. previous
                    // carries the value to the left, and each slot is overwritten one step late.
                    int cost = row[j - 1];
                    if (lowerFirst.charAt(i - 1) != lowerSecond.charAt(j - 1)) {
                        cost = Math.min(Math.min(cost, previous), row[j]) + 1;
                    }
                    row[j - 1] = previous;
                    previous = cost;
                }
            }
            if (i > 0) {
                row[lowerSecond.length()] = previous;
            }
        }
        return row[lowerSecond.length()];
    }
}
