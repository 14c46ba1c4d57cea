/*
 * Serves launcher data to other apps as a content provider. Insert, bulk insert and delete run
 * inside a DatabaseProvider.TransactionTask on one of three tables picked from the URI path. Query
 * ignores the URI and always builds a one-row cursor of icon bytes plus a size string of x;y;w;h
 * and a cell count. That row comes from the first source that applies: a zeroed row while the
 * proxy is loading, then the static sBufferValue filled by updateBufferValues, then a live cell
 * found by package and component, then the first cell of the first visible non-empty page.
 */
package com.mitara.launcher.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.mitara.home.Launcher;
import com.mitara.launcher.LOG;
import com.mitara.launcher.LauncherApplication;
import com.mitara.launcher.view.Cell;
import com.mitara.launcher.view.MainView;
import com.mitara.launcher.view.Page;
import com.mitara.smengine.math.Vector2f;
import com.mitara.smengine.math.Vector3f;

import java.util.ArrayList;
import java.util.List;

public class ExportDataProvider extends ContentProvider {
    /**
     * Filled once in the static block. Codes 7 and 8 are only used by getType, codes 1, 3 and 5
     * pick tables, and the id codes 2, 4 and 6 map to no table.
     */
    private static final UriMatcher sMatcher;
    private static final LOG log = LOG.getInstance(ExportDataProvider.class);

    public static final String AUTHORITY = "com.mitara.launcher.exportprovider";

    public static final String RECORD_TYPE = "exportdata";
    public static final String TABLE_ITEMINFOS = "table_iteminfos";
    public static final String TABLE_PAGEINFOS = "table_pageinfos";
    public static final String TABLE_ICONINFOS = "table_icons";

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.mitara." + RECORD_TYPE;
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.mitara." + RECORD_TYPE;

    public static final int TYPE_EXPORTDATA = 7;
    public static final int TYPE_EXPORTDATA_ITEM = 8;
    public static final int TYPE_ITEMINFOS = 1;
    public static final int TYPE_ITEMINFOS_ID = 2;
    public static final int TYPE_PAGEINFOS = 3;
    public static final int TYPE_PAGEINFOS_ID = 4;
    public static final int TYPE_ICONS = 5;
    public static final int TYPE_ICONS_ID = 6;

    /**
     * Holds the values last stored by updateBufferValues under the _id, size and icon keys. It is
     * shared by every instance and read by query when there is one selection argument.
     */
    public static ContentValues sBufferValue;

    /**
     * Only the three collection paths resolve; an id path such as table_icons/5, or any unmatched
     * URI, gives null.
     */
    private String getTableNameByUri(Uri uri) {
        String name = null;
        switch (sMatcher.match(uri)) {
            case TYPE_ITEMINFOS:
                name = TABLE_ITEMINFOS;
                break;
            case TYPE_PAGEINFOS:
                name = TABLE_PAGEINFOS;
                break;
            case TYPE_ICONS:
                name = TABLE_ICONINFOS;
                break;
        }
        return name;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = getTableNameByUri(uri);
        DatabaseProvider provider = DatabaseProvider.getInstance();
        SQLiteDatabase db = provider.getWritableDatabase();
        int count = new DatabaseProvider.TransactionTask(db) {
            public void run() {
                result.i = -1;
                result.i = db.delete(table, selection, selectionArgs);
                return;
            }
        }.execute().i;

        return count;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        DatabaseProvider provider = DatabaseProvider.getInstance();
        // The list holds the caller's own ContentValues objects, so the row ids written back below
        // are visible to the caller.
        final List<ContentValues> cvs = new ArrayList<ContentValues>();
        final String table = getTableNameByUri(uri);

        if (values != null) {
            for (ContentValues cv : values) {
                cvs.add(cv);
            }
        }
        SQLiteDatabase db = provider.getWritableDatabase();
        int count = new DatabaseProvider.TransactionTask(db) {
            public void run() {
                long id = -1;
                result.i = -1;
                int numValues = cvs.size();
                // Null entries are skipped. The first insert that returns a negative id ends the
                // loop with result.i still -1, so the call reports -1.
                for (int i = 0; i < numValues; i++) {
                    ContentValues cv = cvs.get(i);
                    if (cv == null) {
                        continue;
                    }
                    id = db.insert(table, null, cv);
                    if (id < 0) {
                        return;
                    }
                    // Each inserted row's id is put back into its ContentValues under _id.
                    cv.put(InterfaceDefine.SMARTISAN_LAUNCHER_ID, id);
                }
                result.i = cvs.size();
            }
        }.execute().i;
        return count;
    }

    @Override
    public Uri insert(Uri uri,final ContentValues value) {
        final String table = getTableNameByUri(uri);
        // insertOption gives -1 when the URI names no table, and a negative id becomes a null Uri.
        // Otherwise the id is appended, so table_icons with row 12 gives table_icons/12.
        int id = insertOption(table, value);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    private int insertOption(final String tableName, final ContentValues value) {
        int id = -1;
        if (tableName != null) {
            DatabaseProvider provider = DatabaseProvider.getInstance();
            SQLiteDatabase db = provider.getWritableDatabase();
            id = (int) new DatabaseProvider.TransactionTask(db) {
                public void run() {
                    result.i = (int) db.insert(tableName, null, value);
                }
            }.execute().i;
        }
        return id;
    }

    @Override
    public String getType(Uri uri) {
        // Only the exportdata paths have MIME types: exportdata gives the dir type,
        // exportdata/<number> the item type, and the table paths give null.
        String mineType = null;
        switch (sMatcher.match(uri)) {
            case TYPE_EXPORTDATA:
                mineType = CONTENT_TYPE;
                break;
            case TYPE_EXPORTDATA_ITEM:
                mineType = CONTENT_ITEM_TYPE;
                break;
        }

        return mineType;
    }

    @Override
    public boolean onCreate() {
        // An existing buffer is kept, so values stored by updateBufferValues before onCreate are
        // not lost.
        if (sBufferValue == null) {
            sBufferValue = new ContentValues();
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,String[] selectionArgs, String sortOrder) {
        // Each return path adds exactly one row with these two columns; uri, projection, selection
        // and sortOrder are not read.
        final MatrixCursor cursor = new MatrixCursor(new String[]{InterfaceDefine.SMARTISAN_LAUNCHER_ICON, InterfaceDefine.SMARTISAN_LAUNCHER_SIZE});
        String size = null;
        byte[] data = null;
        // These stay 0 and the icon stays null unless a branch fills them, so the fallback row
        // reads 0.0;0.0;0.0;0.0 followed by the cell count.
        float x = 0f, y = 0f, w = 0f, h = 0f;
        LauncherApplication app = (LauncherApplication) getContext();
        Launcher launcher_activity = MainView.getInstance() == null ? null : (Launcher) MainView.getInstance().getContext();

        // While loading, the zeroed row is returned whatever the arguments are.
        if (app.getProxy().isLoading()) {
            size = String.format(InterfaceDefine.SIZE_FORMAT, x, y, w, h, Constants.getCellNumByMode(Constants.sPageMode));
            cursor.addRow(new Object[]{data, size});
            return cursor;
        }

        if (selectionArgs != null) {
            if (1 == selectionArgs.length) {
                // answer from the buffered values when the id matches
                if (sBufferValue != null) {
                    // A non-numeric argument makes Long.valueOf throw NumberFormatException. A
                    // missing or different buffered id falls through to the page scan.
                    long id = Long.valueOf(selectionArgs[0]).longValue();
                    Long bufferedId = sBufferValue.getAsLong(InterfaceDefine.SMARTISAN_LAUNCHER_ID);
                    if (bufferedId != null && id == bufferedId.longValue()) {
                        size = sBufferValue.getAsString(InterfaceDefine.SMARTISAN_LAUNCHER_SIZE);
                        data = sBufferValue.getAsByteArray(InterfaceDefine.SMARTISAN_LAUNCHER_ICON);
                        cursor.addRow(new Object[]{data, size});
                        return cursor;
                    }
                }
            } else if (2 == selectionArgs.length) {
                // icon and position of the cell for the given package and component
                if (launcher_activity != null) {
                    MainView.getInstance().lockTouchEventForOneSecond();
                    Cell cell = Utils.getCellByPackageAndComponentName(selectionArgs[0], selectionArgs[1]);
                    if (cell != null && cell.getItemInfo() != null) {
                        // The background rect is attached only while measuring, so that its world
                        // transform includes the cell's; both states are refreshed before the
                        // scale is read.
                        if (cell.getBackgroundRect().getParent() == null) {
                            cell.addChild(cell.getBackgroundRect());
                            cell.getBackgroundRect().updateWorldTransforms();
                            cell.getBackgroundRect().updateGeometricState();
                        }
                        Vector3f si = cell.getBackgroundRect().getWorldTransform().getScale().clone();
                        Vector3f pos = new Vector3f();
                        cell.getWorldTranslate(pos);
                        // The scale is taken as a half extent, so a world scale x of 60 gives w =
                        // 120. The position is the cell's world translation.
                        w = si.x * 2;
                        if (cell.getItemInfo().isDockItem()) {
                            // For dock items, with dock_height 300 and screen_height 1920, this
                            // gives y = 150 - 960 = -810.
                            LayoutProperty prop = Constants.mode(Constants.sPageMode);
                            h = prop.dock_height;
                            pos.y = h / 2f - Constants.screen_height / 2;
                        } else {
                            h = si.y * 2;
                        }
                        // Any parent the rect has here is removed and its transform recomputed, so
                        // the rect ends up detached before drawCell renders the icon.
                        if (cell.getBackgroundRect().getParent() != null) {
                            cell.getBackgroundRect().removeFromParent();
                            cell.getBackgroundRect().updateWorldTransforms();
                        }
                        data = cell.drawCell(getContext());
                        size = String.format(InterfaceDefine.SIZE_FORMAT, pos.x, pos.y, w, h, Constants.getCellNumByMode(Constants.sPageMode));
                        if (LOG.ENABLE_DEBUG) {
                            log.info("DEBUG","####################          size "+size);
                        }
                        cursor.addRow(new Object[]{data, size});
                        return cursor;
                    }
                }
            }
        }
        // otherwise report the first cell of the first visible, non-empty page
        if (launcher_activity != null) {
            // Pages 360 or more from x = 0 are skipped, and the first in-range page with at least
            // one cell index is chosen. With pages at x = -720, 0 and 720, only the page at 0
            // counts.
            ArrayList<Page> page_list = MainView.getInstance().getPageView().getAllPagesInWindow();
            Page page = null;
            if (page_list.size() > 0) {
                for (int i = 0; i < page_list.size(); i++) {
                    Page p = page_list.get(i);
                    Vector3f loc = p.getLocation();
                    if (loc.x >= 360f
                            || loc.x <= -360f) {
                        continue;
                    }
                    if (page != null) {
                        break;
                    }
                    if (p.getAllCellIndex().size() > 0) {
                        page = p;
                    }
                }
            }
            if (page != null) {
                // This path reports the local location and background size of the cell at (0, 0),
                // and it sends no icon bytes.
                Cell cell = page.getPageCellAt(0, 0);
                if (cell != null) {
                    Vector2f cell_background_size = cell.getBackgroundSize();
                    w = cell_background_size.x;
                    h = cell_background_size.y;
                    Vector3f loc = cell.getLocation();
                    x = loc.x;
                    y = loc.y;
                    size = String.format(InterfaceDefine.SIZE_FORMAT, x, y, w, h, Constants.getCellNumByMode(Constants.sPageMode));
                    cursor.addRow(new Object[]{data, size});
                    return cursor;
                }
            }
        }
        size = String.format(InterfaceDefine.SIZE_FORMAT, x, y, w, h, Constants.getCellNumByMode(Constants.sPageMode));
        cursor.addRow(new Object[]{data, size});
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,String[] selectionArgs) {
        // Every update reports 0 rows changed.
        return 0;
    }

    /**
     * Query returns these values when its single selection argument equals id. The size string is
     * stored as given.
     */
    public static void updateBufferValues(long id, String size, byte[] icon) {
        if(sBufferValue == null) {
            sBufferValue = new ContentValues();
        }
        sBufferValue.put(InterfaceDefine.SMARTISAN_LAUNCHER_ID, id);
        sBufferValue.put(InterfaceDefine.SMARTISAN_LAUNCHER_SIZE, size);
        sBufferValue.put(InterfaceDefine.SMARTISAN_LAUNCHER_ICON, icon);
    }

    static {
        sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sMatcher.addURI(AUTHORITY, RECORD_TYPE, TYPE_EXPORTDATA);
        sMatcher.addURI(AUTHORITY, RECORD_TYPE + "/#", TYPE_EXPORTDATA_ITEM);
        sMatcher.addURI(AUTHORITY, TABLE_ITEMINFOS, TYPE_ITEMINFOS);
        sMatcher.addURI(AUTHORITY, TABLE_ITEMINFOS + "/#", TYPE_ITEMINFOS_ID);
        sMatcher.addURI(AUTHORITY, TABLE_PAGEINFOS, TYPE_PAGEINFOS);
        sMatcher.addURI(AUTHORITY, TABLE_PAGEINFOS + "/#", TYPE_PAGEINFOS_ID);
        sMatcher.addURI(AUTHORITY, TABLE_ICONINFOS, TYPE_ICONS);
        sMatcher.addURI(AUTHORITY, TABLE_ICONINFOS + "/#", TYPE_ICONS_ID);
    }
}
