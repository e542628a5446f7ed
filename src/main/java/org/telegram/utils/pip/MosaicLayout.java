/*
 * Picks a row-or-column tiling of n items inside a container whose width/height aspect is bounded
 * by min and max, using a brute-force search. layout builds a base order from the caller's ranks
 * and adds aspect-sorted alternatives. For each order and each composition of n into row sizes it
 * asks two Evaluators to score every blend of row heights and every candidate aspect: one works on
 * ratios, the other on the transposed board with inverted ratios and bounds. Both write into one
 * shared Result whenever they beat its cost, so the lowest total wins.
 */
package org.telegram.utils.pip;

import java.util.ArrayList;
import java.util.Arrays;

public final class MosaicLayout {

    /**
     * Zero marks an unknown aspect; it is also the starting value of containerCost.
     */
    public static final float UNKNOWN = 0;

    /**
     * Only static members are used, so no instance is ever created.
     */
    private MosaicLayout() {
    }

    /** Compositions of {@code n} into positive parts, indexed by the bitmask of cut points.
     * Above {@link #MAX_FULL_ENUMERATION} only the balanced splits for each part count are returned. */
    public static int[][] compositions(int n) {
        // Up to 8 items every split is listed, 2^(n-1) of them (128 for n = 8); n must be at least
        // 1, which layout ensures by returning early on zero items.
        if (n <= MAX_FULL_ENUMERATION) {
            final int[][] out = new int[1 << (n - 1)][];
            for (int mask = 0; mask < out.length; mask++) {
                final int[] parts = new int[Integer.bitCount(mask) + 1];
                int part = 0;
                int length = 1;
                // Bit i set means a cut after item i. For n = 3: mask 0 gives [3], 1 gives [1, 2],
                // 2 gives [2, 1], 3 gives [1, 1, 1].
                for (int i = 0; i < n - 1; i++) {
                    if ((mask & (1 << i)) != 0) {
                        parts[part++] = length;
                        length = 1;
                    } else {
                        length++;
                    }
                }
                parts[part] = length;
                out[mask] = parts;
            }
            return out;
        }

        // Larger n gets only near-equal splits, one or two per part count. For n = 10, k = 3: base
        // 3, extra 1, flat [4, 3, 3] and heavy [3, 3, 4]; k = n yields all ones, so single-item
        // rows remain available.
        final ArrayList<int[]> out = new ArrayList<>();
        for (int k = 1; k <= n; k++) {
            final int base = n / k, extra = n % k;
            final int[] flat = new int[k], heavy = new int[k];
            for (int i = 0; i < k; i++) {
                flat[i] = base + (i < extra ? 1 : 0);
                heavy[i] = base + (i >= k - extra ? 1 : 0);
            }
            out.add(flat);
            // With no remainder, flat and heavy are equal, so only one is kept.
            if (extra != 0) out.add(heavy);
        }
        return out.toArray(new int[0][]);
    }

    /**
     * Same as the weighted overload with every weight 1.
     */
    public static Result layout(float[] ratios, float min, float max, int[] order, float last) {
        return layout(ratios, null, min, max, order, last);
    }

    /** Finds the lowest-cost row or column mosaic for {@code ratios} within the {@code min}/{@code max} container aspect bounds. */
    public static Result layout(float[] ratios, float[] weights, float min, float max, int[] order, float last) {
        final int n = ratios.length;
        final Result best = new Result();
        // With no items the result has empty arrays, cost 0, and the previous aspect (or 1 when
        // there is none) clamped to the bounds.
        if (n == 0) {
            best.aspect = clamp(last > 0 ? last : 1f, min, max);
            best.rects = new float[0];
            best.order = new int[0];
            best.counts = new int[0];
            return best;
        }
        // Any candidate with a finite cost beats this start, so the first one evaluated is saved.
        best.cost = Float.MAX_VALUE;

        final int[] sorted = stableOrder(order, n);
        final int[][] concepts = candidateOrders(ratios, sorted);
        final int[][] splits = compositions(n);
        final float[] inverse = new float[n];
        // Non-positive (unknown) ratios stay 0 after inversion, so the transposed evaluator still
        // treats them as unknown.
        for (int i = 0; i < n; i++) inverse[i] = ratios[i] > 0 ? 1f / ratios[i] : 0f;
        final float[] w = new float[n];
        // A null weights array means weight 1 for every item; otherwise it must hold at least n
        // entries.
        for (int i = 0; i < n; i++) w[i] = weights != null ? weights[i] : 1f;
        final Evaluator vertical = new Evaluator(ratios, w, min, max, last);
        // The transposed board swaps width and height, so ratios, bounds and the previous aspect
        // are inverted, 1/max becoming the lower bound; save inverts the aspect back.
        final Evaluator horizontal = new Evaluator(inverse, w, 1f / max, 1f / min, last > 0 ? 1f / last : UNKNOWN);
        for (int[] concept : concepts) {
            // Each item not at its requested position costs ORDER_WEIGHT, so two moved items add
            // 0.1.
            final float stability = movedCount(concept, sorted) * ORDER_WEIGHT;
            for (int[] split : splits) {
                vertical.evaluate(concept, split, stability, best, false);
                // A single transposed part is one column of all items, the same arrangement as the
                // vertical all-ones split, so only multi-part splits are transposed.
                if (split.length > 1) horizontal.evaluate(concept, split, stability, best, true);
            }
        }

        return best;
    }

    /**
     * Counts positions where the candidate differs from the base order; both arrays have length n.
     */
    private static int movedCount(int[] order, int[] current) {
        int result = 0;
        for (int i = 0; i < order.length; i++) {
            if (order[i] != current[i]) result++;
        }
        return result;
    }

    /**
     * Returns item indices sorted by requested rank; a null order or negative ranks sort last, and
     * equal ranks keep index order. Example: ranks [2, -1, 0] give [2, 0, 1].
     */
    private static int[] stableOrder(int[] order, int n) {
        final Integer[] items = new Integer[n];
        for (int i = 0; i < n; i++) items[i] = i;
        Arrays.sort(items, (a, b) -> {
            final int x = order == null || order[a] < 0 ? Integer.MAX_VALUE : order[a];
            final int y = order == null || order[b] < 0 ? Integer.MAX_VALUE : order[b];
            return x != y ? Integer.compare(x, y) : Integer.compare(a, b);
        });
        final int[] result = new int[n];
        for (int i = 0; i < n; i++) result[i] = items[i];
        return result;
    }

    /**
     * Returns the base order plus its items sorted by ascending and descending log aspect,
     * dropping whichever equals the base. Object sorting is stable, so equal aspects keep base
     * order, and unknown ratios sort like a square.
     */
    private static int[][] candidateOrders(float[] ratios, int[] order) {
        if (order.length <= 1) return new int[][]{order};
        final Integer[] items = new Integer[order.length];
        for (int i = 0; i < order.length; i++) items[i] = order[i];
        Arrays.sort(items, (a, b) -> Float.compare(logAspect(ratios[a]), logAspect(ratios[b])));
        final int[] ascending = new int[order.length];
        final int[] descending = new int[order.length];
        for (int i = 0; i < ascending.length; i++) {
            ascending[i] = items[i];
            descending[ascending.length - 1 - i] = items[i];
        }
        if (Arrays.equals(ascending, order)) return new int[][]{order, descending};
        if (Arrays.equals(descending, order)) return new int[][]{order, ascending};
        return new int[][]{order, ascending, descending};
    }

    /**
     * Unknown ratios map to 0, the log of a square aspect.
     */
    private static float logAspect(float ratio) {
        return ratio > 0 ? (float) Math.log(ratio) : UNKNOWN;
    }

    private static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }

    /**
     * Filled by Evaluator.save with the best candidate so far; each save allocates fresh arrays.
     */
    public static final class Result {

        public float aspect;//container width/height

        /** Cell rects per original item, [l, t, r, b] in {@code [0, 1]}, flattened in item order (4·i). */
        public float[] rects;

        /**
         * Sum of stability, container and tile costs for the saved candidate; 0 when there were no
         * items.
         */
        public float cost;

        /** Orientation: true when the rectangles were computed on the transposed board and swapped with the result. */
        public boolean columns;

        /** Item indices in display order. */
        public int[] order;
        /** Items per row or column (sums to n). */
        public int[] counts;

        @Override
        public String toString() {
            return (columns ? "columns " : "rows ") + Arrays.toString(counts)
                    + " aspect=" + aspect + " cost=" + cost + " order=" + Arrays.toString(order);
        }
    }

    /** 
     * Scores candidate layouts for a fixed board orientation.
     * Holds the inputs and reusable scratch buffers, so an instance is not thread-safe. */
    public static final class Evaluator {

        /**
         * Arrays are held by reference; the transposed instance receives the inverted ratios.
         */
        final float[] ratios;//per-item aspect, natural order
        final float[] weights;//per-item fitting weights, natural order
        final float min, max, last;//container aspect bounds and previous aspect

        /**
         * share, rowHeight and rowNatural are scratch filled during evaluate and read by save, so
         * save must run before the next pass overwrites them.
         */
        final float[] share;//per-item share, display order
        final float[] rowNatural;//per-row natural height
        final float[] rowHeight;// per-row height
        /**
         * False when max <= min, and then only min is tried as the aspect.
         */
        final boolean free;//resizable container
        final float[] candidates = new float[3];//aspect candidates

        public Evaluator(float[] ratios, float[] weights, float min, float max, float last) {
            this.ratios = ratios;
            this.weights = weights;
            this.min = min;
            this.max = max;
            this.last = last;
            this.free = max > min;
            this.share = new float[ratios.length];
            this.rowNatural = new float[ratios.length];
            this.rowHeight = new float[ratios.length];
        }

        /** Container aspect at which the tiles best match their sources: the weighted geometric mean of the per-tile ideal aspects. */
        private float bestContainerAspect(int[] order, int[] counts) {
            // A tile's aspect is share·A/rowHeight, so the container aspect A matching its source
            // is source·rowHeight/share; unknown tiles aim at 1 with weight UNKNOWN_WEIGHT.
            // Example: one tile with share 1, height 1 and source 1.5 gives 1.5.
            double logSum = 0;
            double weightSum = 0;
            for (int r = 0, i = 0; r < counts.length; r++) {
                for (int c = 0; c < counts[r]; c++, i++) {
                    final float aspect = ratios[order[i]];
                    final double item = aspect > 0 ? weights[order[i]] : UNKNOWN_WEIGHT;
                    logSum += item * Math.log((aspect > 0 ? aspect : 1f) * rowHeight[r] / share[i]);
                    weightSum += item;
                }
            }
            return (float) Math.exp(logSum / weightSum);
        }

        /** Cost of the container aspect itself: change from the previous aspect, plus compactness when resizable. */
        private float containerCost(float aspect) {
            // Both terms use log aspect, which only changes sign under inversion, so rows and
            // transposed columns are charged alike. Example: aspect 2, last 1, resizable gives
            // 0.08·0.693 + 0.4·0.480 ≈ 0.248.
            final float log = (float) Math.log(aspect);
            float cost = UNKNOWN;
            if (last > 0) cost += ASPECT_CHANGE_WEIGHT * Math.abs(log - (float) Math.log(last));
            if (free) cost += COMPACT_WEIGHT * log * log;//compactness term (resizable only)
            return cost;
        }

        /** Writes normalised shares (display order) for one row from the geometric mean of its known aspects,
         * clamped by FLEX; returns the row's natural aspect. */
        private float rowShare(int[] order, int start, int count) {
            // Example: ratios 1 and 2 give geo 1.414; raw shares 0.707 and 1.414 clamp to 0.820
            // and 1.22, sum 2.040, normalised 0.402 and 0.598. Unknown tiles take share 1, and a
            // row with no known ratio uses geo 1.
            double s = 0;
            int known = 0;
            for (int i = 0; i < count; i++) {
                final float ratio = ratios[order[start + i]];
                if (ratio > 0) {
                    s += Math.log(ratio);
                    known++;
                }
            }
            final float geo = known > 0 ? (float) Math.exp(s / known) : 1f;
            float sum = 0;
            for (int i = 0; i < count; i++) {
                final float ratio = ratios[order[start + i]];
                share[start + i] = ratio > 0 ? clamp(ratio / geo, 1f / FLEX, FLEX) : 1f;
                sum += share[start + i];
            }
            for (int i = 0; i < count; i++) share[start + i] /= sum;
            // geo·sum is the row's width at unit height using the clamped aspects, 2.884 in the
            // example above.
            return geo * sum;
        }

        private void save(Result best, float cost, int[] order, int[] counts, float aspect, boolean columns) {
            final int n = order.length;
            best.cost = cost;
            best.columns = columns;
            best.order = order.clone();
            best.counts = counts.clone();
            // Transposed results store the real container aspect.
            best.aspect = columns ? 1f / aspect : aspect;
            best.rects = new float[n * 4];
            float top = 0;
            int t = 0;
            for (int r = 0; r < counts.length; r++) {
                // The last row and last tile snap to 1, so float rounding leaves no gap at the far
                // edges.
                final float b = r == counts.length - 1 ? 1f : top + rowHeight[r];
                float left = 0;
                for (int c = 0; c < counts[r]; c++) {
                    final float right = c == counts[r] - 1 ? 1f : left + share[t];
                    // Rects are written at the item's original index, not its display position.
                    final int item = order[t];
                    // On the transposed board rows are columns, so x and y swap: left and right
                    // come from the row span, top and bottom from the tile span.
                    if (columns) {
                        best.rects[item * 4] = top;
                        best.rects[item * 4 + 1] = left;
                        best.rects[item * 4 + 2] = b;
                        best.rects[item * 4 + 3] = right;
                    } else {
                        best.rects[item * 4] = left;
                        best.rects[item * 4 + 1] = top;
                        best.rects[item * 4 + 2] = right;
                        best.rects[item * 4 + 3] = b;
                    }
                    left = right;
                    t++;
                }
                top = b;
            }
        }

        private float tilesCost(int[] order, int[] counts, float aspect) {
            final int n = order.length;
            float cost = 0f, minArea = Float.MAX_VALUE, maxArea = 0f;
            for (int r = 0, t = 0; r < counts.length; r++) {
                final float height = rowHeight[r];
                for (int c = 0; c < counts[r]; c++, t++) {
                    final float area = share[t] * height;
                    minArea = Math.min(minArea, area);
                    maxArea = Math.max(maxArea, area);

                    final float source = ratios[order[t]];
                    // In a container of width aspect and height 1 the tile is share·aspect wide
                    // and rowHeight tall, so this is its aspect.
                    final float tile = share[t] * aspect / height;
                    if (source > 0) {
                        // Crop loss is 1 minus the smaller aspect over the larger: source 1.5 and
                        // tile 1.2 give loss 0.2 and cost 0.2 + 1.5·0.04 = 0.26 at weight 1.
                        final float loss = 1f - Math.min(source, tile) / Math.max(source, tile);
                        cost += weights[order[t]] * (loss + CROP_SQUARE_WEIGHT * loss * loss);
                    } else {
                        // Unknown tiles are compared with a square, with only the linear term, at
                        // weight 0.3.
                        cost += UNKNOWN_WEIGHT * (1f - Math.min(1f, tile) / Math.max(1f, tile));
                    }
                    // area·n is 1 when every tile gets an equal share, making this term 0; for n =
                    // 4 a tile covering half gives 0.3·(ln 2)^2 ≈ 0.144.
                    final float logArea = (float) Math.log(area * n);
                    cost += AREA_WEIGHT * logArea * logArea;
                }
            }
            final float ratio = maxArea / minArea;
            // Past a largest-to-smallest area ratio of 1.5 a log penalty applies: ratio 3 adds
            // 8·ln 2 ≈ 5.55.
            if (ratio > AREA_RATIO_LIMIT) cost += AREA_LIMIT_WEIGHT * (float) Math.log(ratio / AREA_RATIO_LIMIT);
            return cost;
        }

        public void evaluate(int[] order, int[] counts, float stability, Result best, boolean columns) {
            final int n = order.length, rows = counts.length;

            // logSum holds the plain sum of the rows' natural heights at unit width (1 over each
            // row aspect), used to normalise them.
            float logSum = 0f;
            for (int r = 0, t = 0; r < rows; r++) {
                // rowShare also fills share for this row's tiles, which the cost steps read.
                final float rowNatural = rowShare(order, t, counts[r]);
                this.rowNatural[r] = 1f / rowNatural;
                logSum += this.rowNatural[r];
                t += counts[r];
            }

            // Nine blends from 0 to 1 move row heights geometrically from content-fitted to
            // item-count-proportional. Example: fractions 0.3 and 0.7, counts 1 and 3 of 4, blend
            // 0.5 give √(0.3·0.25) = 0.274 and √(0.7·0.75) = 0.725, normalised 0.274 and 0.726.
            for (int s = 0; s <= BLEND_STEPS; s++) {
                final float blend = (float) s / BLEND_STEPS;
                float heightSum = 0;
                for (int r = 0; r < rows; r++) {
                    final float byContent = this.rowNatural[r] / logSum;//fair for the rows
                    final float bySize = counts[r] / (float) n;//fair for the tiles
                    rowHeight[r] = (float) (Math.pow(byContent, 1f - blend) * Math.pow(bySize, blend));
                    heightSum += rowHeight[r];
                }
                for (int r = 0; r < rows; r++) rowHeight[r] /= heightSum;

                //aspects to evaluate: just the given target, or the best-fit and previous values
                int size;
                // A resizable container tries the clamped best-fit aspect and, when it is inside
                // the bounds, the previous one; a fixed container tries only min.
                if (free) {
                    candidates[0] = clamp(bestContainerAspect(order, counts), min, max);
                    size = 1;
                    if (last >= min && last <= max) candidates[size++] = last;
                } else {
                    candidates[0] = min;
                    size = 1;
                }
                for (int c = 0; c < size; c++) {
                    final float aspect = candidates[c];
                    final float cost = stability + containerCost(aspect) + tilesCost(order, counts, aspect);
                    // Only a gain over 1e-5 replaces the saved layout, so near-ties keep the
                    // earlier candidate: the requested order before sorted ones, rows before
                    // columns.
                    if (cost < best.cost - 1e-5f) save(best, cost, order, counts, aspect, columns);
                }
            }
        }
    }

    //ENUMERATION & SPLIT

    /** Above this size only the balanced splits for each part count are enumerated. */
    static final int MAX_FULL_ENUMERATION = 8;

    /** How far a tile's share may deviate from the row's geometric mean aspect. */
    static final float FLEX = 1.22f;

    /** Fitting weight of tiles with unknown aspects. */
    static final float UNKNOWN_WEIGHT = 0.3f;

    //LOSSES (log-space, dimensionless)

    /** Resize continuity, paid per log-aspect step from the previous container. */
    static final float ASPECT_CHANGE_WEIGHT = 0.08f;

    /** Compactness of resizable containers: favours near-square containers. */
    static final float COMPACT_WEIGHT = 0.4f;

    /** Crop sensitivity: min(a,b)/max(a,b) bounds the usable content fraction. */
    static final float CROP_SQUARE_WEIGHT = 1.5f;
    
    /**
     * Weight of each tile's squared log deviation from an equal area share.
     */
    static final float AREA_WEIGHT = 0.3f;

    /**
     * Largest-to-smallest tile area ratio allowed before AREA_LIMIT_WEIGHT applies.
     */
    static final float AREA_RATIO_LIMIT = 1.5f;

    /**
     * Weight of the log excess over AREA_RATIO_LIMIT.
     */
    static final float AREA_LIMIT_WEIGHT = 8f;

    /** Stability cost per item moved from the requested order. */
    static final float ORDER_WEIGHT = 0.05f;

    /**
     * Steps between content-based and count-based row heights; BLEND_STEPS + 1 blends are scored.
     */
    static final int BLEND_STEPS = 8;
}
