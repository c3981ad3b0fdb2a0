/*
 * A plain holder for one row of the puzzle_together table: PuzzleTogetherDBHelper writes and reads
 * its three fields under the same column names, and PuzzleJoinFragment uses the object id to fetch
 * summaries and to join, and the path to load the local image.
 */
package us.renbenix.april.module.puzzletogether.db;

/**
 * One saved puzzle-together artwork: its backend object id, the uploaded puzzle image url and the
 * local copy of the merged image.
 */
public class PuzzleTogetherActivityBean {
    private String objectId;
    private String puzzlePhotoUrl;
    private String path;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getPuzzlePhotoUrl() {
        return puzzlePhotoUrl;
    }

    public void setPuzzlePhotoUrl(String puzzlePhotoUrl) {
        this.puzzlePhotoUrl = puzzlePhotoUrl;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
