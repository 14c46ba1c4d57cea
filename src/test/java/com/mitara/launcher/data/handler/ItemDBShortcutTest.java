package com.mitara.launcher.data.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.mitara.launcher.data.DatabaseProvider;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.ShortcutInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ItemDBShortcutTest {

    @Before
    public void openDatabase() {
        DatabaseProvider.init(RuntimeEnvironment.getApplication());
    }

    private static ShortcutInfo shortcut(String uri) {
        ShortcutInfo info = new ShortcutInfo();
        info.packageName = "com.tencent.mm";
        info.title = "Chat";
        info.pageIndex = 1;
        info.cellIndex = 3;
        info.intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage("com.tencent.mm");
        return info;
    }

    @Test
    public void storesAShortcutWithItsTypeAndIntentOnce() {
        ShortcutInfo info = shortcut("weixin://chat/1");
        long id = ItemDB.insertShortcut(info);
        assertTrue(id > 0);
        // The same intent again is refused.
        assertEquals(-1L, ItemDB.insertShortcut(shortcut("weixin://chat/1")));

        Map<String, String> where = new HashMap<String, String>();
        where.put("intent", info.intent.toUri(0));
        List<ShortcutInfo> found = ItemDB.listShortcuts(where);

        assertEquals(1, found.size());
        ShortcutInfo stored = found.get(0);
        assertEquals(id, stored.id);
        assertEquals(ItemInfo.ITEM_TYPE_SHORTCUT, stored.itemType);
        assertEquals(info.intent.toUri(0), stored.intent.toUri(0));
        assertEquals(1, stored.pageIndex);
        assertEquals(3, stored.cellIndex);
    }
}
