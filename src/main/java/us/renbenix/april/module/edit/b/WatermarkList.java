/*
 * Holds an ordered list of watermarks and copies it deeply. copy clones each watermark through its
 * own copy into a fresh list, then clones this object and gives the clone the new list.
 */
package us.renbenix.april.module.edit.b;

import java.util.LinkedList;

import us.renbenix.april.appbase.geometry.CollectionTools;
import us.renbenix.common.log.Logger;

public class WatermarkList implements Cloneable {


    private LinkedList<Watermark> marks = new LinkedList<Watermark>();

    @Override
    public Object clone() {
        return copy();
    }

    public LinkedList<Watermark> getMarks() {
        return marks;
    }

    public void setMarks(LinkedList<Watermark> marks) {
        this.marks = marks;
    }

    public int getCount(){
        return CollectionTools.sizeOf(marks);
    }

    public WatermarkList copy() {
        try {
            LinkedList<Watermark> renewMarks = new LinkedList<Watermark>();
            for (int i = 0; i < marks.size(); i++) {
                renewMarks.add(marks.get(i).copy());
            }
            WatermarkList cloned = (WatermarkList) super.clone();
            cloned.setMarks(renewMarks);
            return cloned;
        } catch (Exception e) {
            Logger.log("WaterMark", e.getMessage());
            return null;
        }
    }
}
