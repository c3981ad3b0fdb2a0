/*
 * Builds one install task for each known type bit set in a flag word, keyed by that bit. Type 1
 * installs the bundled data, and every other type succeeds at once.
 */
package us.renbenix.april.install;

import android.util.SparseArray;

import us.renbenix.resource.metro.PGMetroAPI;

/**
 * One task per type bit set in the flags, keyed by the bit.
 */
public class InstallTaskFactory {
    /**
     * The six single-bit flags that are understood; any other bit in the flags is ignored.
     */
    private static final int[] TYPES = {1, 2, 4, 8, 16, 32};

    /**
     * Flags 5 (1 | 4) give a DatabaseTask at key 1 and an EditDataTask at key 4. Flags 0, or only
     * unknown bits such as 64, give an empty array.
     */
    public static SparseArray<InstallTask> create(int flags) {
        SparseArray<InstallTask> tasks = new SparseArray<>();
        for (int type : TYPES) {
            if ((flags & type) != 0) {
                tasks.put(type, type == 1 ? new DatabaseTask() : new EditDataTask(type));
            }
        }
        return tasks;
    }

    /**
     * Type 1: the bundled databases and the bundled metro templates of the product database.
     */
    private static class DatabaseTask extends InstallTask {
        DatabaseTask() {
            super(1);
        }

        @Override
        protected boolean install() {
            // Because && short-circuits, a failed database install skips the metro templates and
            // fails the task.
            return AppInstaller.getInstance().installDatabases() && PGMetroAPI.getInstance().installInnerRes();
        }
    }

    /**
     * Filter, sky, effect, green and function-effect data belong to the edit SDK's renderer, which
     * is a stand-in here with nothing to unpack, so these types are done at once.
     */
    private static class EditDataTask extends InstallTask {
        EditDataTask(int type) {
            super(type);
        }

        @Override
        protected boolean install() {
            // Reports success without doing any work.
            return true;
        }
    }
}
