package us.renbenix.april.module.preview.model;

/**
 * Top 3 bits hold flags and the low 29 bits hold an index. Flags stay in place, not shifted:
 * packFlags(5, 0x40000000) gives 0x40000005. Larger indexes lose their high bits, and -1 packs to
 * 0x1fffffff.
 */
public class FlagBits {

    /**
     * Pack index value and flags into one single int value.
     * @param index int value
     * @param flags flags
     * @return packed value
     */
    public static int packFlags(int index, int flags) {
        return 0xE0000000&flags | 0x1fffffff&index;
    }

    /**
     * Get the flag bits part from packed value.
     * @param packed a value packed with flags.
     * @return flags
     */
    public static int getFlagPart(int packed) {
        return 0xE0000000 & packed;
    }

    /**
     * Get the index bits part from packed value.
     * @param packed a value packed with flags.
     * @return index
     */
    public static int getIndexPart(int packed) {
        return 0x1fffffff & packed;
    }

}
