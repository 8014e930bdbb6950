/*
 * Callback interface that hands a finished Cursor result to its implementer.
 */
package interfaces;

import android.database.Cursor;

public interface CursorDelegator {
    void processFinish(Cursor output);
}
