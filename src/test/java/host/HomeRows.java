package host;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.view.Cell;
import com.mitara.launcher.view.MainView;
import com.mitara.launcher.view.Page;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.RuntimeEnvironment;

/** What the home screen and launcher.db hold for a package: its cells on the pages and dock, its rows. */
public final class HomeRows {
    private HomeRows() {
    }

    /** The cells of the package on all pages and the dock. */
    public static List<Cell> cells(String pkg) {
        List<Cell> found = new ArrayList<>();
        MainView mainView = MainView.getInstance();
        List<Cell> all = new ArrayList<>(mainView.getDockView().getAllCellsOnDock());
        for (Page page : mainView.getPageView().getAllPages()) {
            all.addAll(page.getAllNonEmptyCellList());
        }
        for (Cell cell : all) {
            ItemInfo info = cell.getItemInfo();
            if (info != null && pkg.equals(info.packageName)) {
                found.add(cell);
            }
        }
        return found;
    }

    /** The first value of the column in each row that the query returns, as text. */
    public static List<String> query(String sql, String... args) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("launcher.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.append(i == 0 ? "" : "|").append(cursor.getString(i));
                }
                rows.add(row.toString());
            }
        } finally {
            db.close();
        }
        return rows;
    }
}
