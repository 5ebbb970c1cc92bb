/*
 * Lists three usage cases: in the measure block, in the layout block, or unused.
 */
package unnamed;

public enum LayoutUsageMode {
    InMeasureBlock,
    InLayoutBlock,
    NotUsed;
}
