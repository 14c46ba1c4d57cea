/*
 * Handles debug broadcasts that dump launcher state. A surface-view dump action and a pageIndex
 * extra are acted on first. The rest needs a matching code extra and a mode extra, which
 * convertToMode maps to MODE. The thread extra decides whether scene and XML work runs directly on
 * the receiver's call or is wrapped in an engine Event. Output goes to the log, to files under
 * MEMORY_DUMP_DIR, or to flags set on MainView. Separately, dumpMemoryAndCpu chains cmdResult and
 * appendDataToFile to append timestamped dumpsys output to one file.
 */
package com.mitara.launcher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mitara.home.Launcher;
import com.mitara.launcher.LOG;
import com.mitara.launcher.LauncherModel;
import com.mitara.launcher.data.DatabaseHandler;
import com.mitara.launcher.data.ItemInfo;
import com.mitara.launcher.data.PageInfo;
import com.mitara.launcher.view.Cell;
import com.mitara.launcher.view.DockView;
import com.mitara.launcher.view.MainView;
import com.mitara.launcher.view.Page;
import com.mitara.launcher.view.PageView;
import com.mitara.launcher.view.PageWithRenderTarget;
import com.mitara.launcher.view.SMGLSurfaceView;
import com.mitara.smengine.Event;
import com.mitara.smengine.SceneNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DataDumpReceiver extends BroadcastReceiver {
    private static LOG log = LOG.getInstance(DataDumpReceiver.class);

    /**
     * Root folder for both the CPU and memory dump file and scenedata.xml. Each writer creates it
     * with mkdirs when it is missing.
     */
    public static final String MEMORY_DUMP_DIR = "/sdcard/smartisan";
    /**
     * Accepted values of the mode extra. They are compared after lowercasing in convertToMode, and
     * each maps to one MODE constant.
     */
    private static final String ALL = "all";
    private static final String DATABASE_DUMP = "db";
    private static final String UI_DUMP = "ui";
    private static final String MEMORY_DUMP = "memory";
    private static final String SCENE_DUMP= "scene";
    private static final String FPS_DUMP = "fps";
    private static final String INFO_LOG = "info_log";
    private static final String XML_DUMP = "xml";
    private static final String LAYER_DUMP = "layer";

    /**
     * Runs three dumpsys commands in order and appends their combined output to a single file,
     * under a header line with the current local time. The file grows with each call and is never
     * replaced, so repeated calls build a history.
     */
    public static void dumpMemoryAndCpu() {
        File memoryDumpFolder = new File(MEMORY_DUMP_DIR);
        if(!memoryDumpFolder.exists()) {
            memoryDumpFolder.mkdirs();
        }

        // Despite the name, this is the dump file itself, not a folder. It is created empty when
        // absent, and a failure there is only printed.
        String dumpFolderName = "cpu_memory_dump";

        String dumpFilePath = MEMORY_DUMP_DIR + File.separator
                    + dumpFolderName;
        File dumpFile = new File(dumpFilePath);
        if(!dumpFile.exists()) {
            try {
                dumpFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Calendar calendar = Calendar.getInstance();

        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so a MONTH value of 2 is written as 3 below. No field
        // is zero-padded: hour 9, minute 5, second 3 and millisecond 42 are written as "9-5-3-42".
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND); // 当前秒
        int millisecond = calendar.get(Calendar.MILLISECOND); // 当前毫秒
        String currentDate = year+"-"+(month+1)+"-"+day+";"+hour+"-"+minute
                +"-"+second+"-"+millisecond+"\n";
        String dataString = "##### "+ currentDate ;

        // The outputs are concatenated in this order. The last entry limits meminfo to the
        // launcher package named in the command.
        String[] cmdTasks = new String[] {
          "dumpsys cpuinfo",
          "dumpsys meminfo",
          "dumpsys meminfo com.mitara.launcher",
        };
        StringBuffer info = new StringBuffer();
        info.append(dataString);
        for(int index = 0; index < cmdTasks.length; ++index) {
            info.append(cmdResult(cmdTasks[index]));
        }
        appendDataToFile(dumpFilePath, info.toString());
    }

    /**
     * Opens the file in "rwd" mode, which creates it if needed and writes content synchronously.
     * It then seeks to the current length so new bytes follow existing data. Bytes come from the
     * platform default charset. Any exception is printed and that chunk of output is dropped.
     */
    private static void appendDataToFile(String filePath, String info) {
        try {
            RandomAccessFile randomFile = new RandomAccessFile(filePath, "rwd");
            long fileLength = randomFile.length();
            randomFile.seek(fileLength);
            randomFile.write(info.getBytes());
            randomFile.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the command through Runtime.exec without a shell, so the string is split on whitespace
     * into program and arguments. Standard output is collected line by line, with "\n" added back
     * after each line; stderr is not read. After an IOException, whatever text was collected so
     * far is returned, possibly empty.
     */
    private static String cmdResult(String command) {
        String lineStr;
        StringBuffer result = new StringBuffer();
        Runtime runtime = Runtime.getRuntime();
        Process proc = null;
        BufferedReader inputStream = null;
        try {
            proc = runtime.exec(command);
            inputStream = new BufferedReader(new InputStreamReader(
                    proc.getInputStream()));
            while ((lineStr = inputStream.readLine()) != null) {
                result.append(lineStr);
                result.append("\n");
            }
        } catch (IOException e) {
           e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (proc != null) {
                proc.destroy();
            }
        }
        return result.toString();
    }

    /**
     * Tree node with a text label and an optional prefix. Children are added only through addNode.
     */
    public static class Node {
        private List<Node> children = new ArrayList<Node>();
        public String info = null;
        public String prefix = null;
        public void addNode(Node node) {
            children.add(node);
        }

    }

    /**
     * Dump kinds produced by convertToMode. A null result instead of a constant means the mode
     * extra was missing or unrecognised.
     */
    enum MODE {
        ALL,
        DB,
        UI,
        LAYER,
        MEMORY,
        SCENE_DUMP,
        FPS,
        XML,
        INFO_LOG,
    }

    /**
     * Where scene and XML dumps run. GL_THREAD is the default whenever the thread extra is absent
     * or is not "main".
     */
    enum THREAD_MODE {
        MAIN_THREAD,
        GL_THREAD,
    }

    /**
     * Appends one tree line to sb: level repetitions of preFix, then the branch glyph, the label
     * and a newline.
     */
    private void appendDumpInfo(String info, int level , StringBuffer sb, boolean last) {
          // for dump tree
        String preFix = "";
        String not_last_pre = "├";
        String line = "──";
        for (int index = 0; index < level; ++index) {
            sb.append(preFix);
        }
        sb.append(not_last_pre);
        sb.append(line);
        sb.append(info);
        sb.append("\n");
    }

    /**
     * Serialises the scene to scenedata.xml under MEMORY_DUMP_DIR. Any previous file is deleted
     * first, so each call replaces the dump. A failure at any step is only printed and leaves no
     * file or a partial one.
     */
    private void createXML () {
        File memoryDumpFolder = new File(MEMORY_DUMP_DIR);
        if(!memoryDumpFolder.exists()) {
            memoryDumpFolder.mkdirs();
        }

        String dumpFolderName = "scenedata.xml";

        String filePath = MEMORY_DUMP_DIR + File.separator
                    + dumpFolderName;
        File dumpFile = new File(filePath);
        if(dumpFile.exists()) {
            dumpFile.delete();
        }
        try {
             DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
             DocumentBuilder db = null;
             db = dbf.newDocumentBuilder();
             Document doc = db.newDocument();
             Element root = doc.createElement("scene");
             // MainView fills the root element before it is attached. The document then takes it
             // as its single element child.
             MainView.getInstance().writeXML(root, doc);
             doc.appendChild(root);
             FileOutputStream fos = new FileOutputStream(dumpFile);
             DOMSource domSource = new DOMSource(doc);
             StreamResult xmlResult = new StreamResult(fos);
             // The default Transformer copies the DOM to the stream as is, without indentation.
             TransformerFactory tf = TransformerFactory.newInstance();
             Transformer transformer;
             transformer = tf.newTransformer();
             transformer.transform(domSource, xmlResult);
             fos.close();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        String action = intent.getAction();
        if(action != null) {
            // This action does not end handling: the same intent still goes through the pageIndex
            // and mode checks below.
            if(action.equals("launcher.dumpsurfaceview")) {
                Log.i("dumper", "### got com.mitara.launcher.surfaceview");
                try {
                    // The method is looked up by reflection, so a lookup or invocation failure is
                    // printed and ignored.
                    Method dumpSurfaceViewMethod = SMGLSurfaceView.class.getMethod("dumpSurfaceView");
                    dumpSurfaceViewMethod.invoke(Launcher.getInstance().getGLSurfaceView());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // -1 marks the extra as absent. Any other value queues a pixel read, and the bounds
            // are checked inside the Event against the page list as it is when the Event runs.
            final int pageIndex = intent.getIntExtra("pageIndex", -1);
            if(pageIndex != -1) {
                new Event(100){
                    public void run() {
                        ArrayList<Page> pList = MainView.getInstance().getPageView().getPageList();
                        if(pageIndex >= 0 && pageIndex < pList.size()){
                            Page page = pList.get(pageIndex);
                            // Only pages that own a render target can be read back.
                            if(page != null && page instanceof PageWithRenderTarget){
                                log.error("### dump target.");
                                ((PageWithRenderTarget) page).getPageRenderTargetForPageWithRT().readPixel();
                            }
                        }
                    }
                }.send(0);
            }

            // With this flag set, every mode dump needs the code extra to equal the fixed string
            // below exactly, case included. A null, blank or different code returns here, after
            // only the surface-view and page handling above.
            boolean isDebugMode = true;
            if(isDebugMode) {
                String dumpMagicCodeStr = intent.getStringExtra("code");
				//here you can set the dump code
                String magicDumpCodeStr = "OREO";
                if(dumpMagicCodeStr == null || dumpMagicCodeStr.trim().length() == 0
                        || !dumpMagicCodeStr.equals(magicDumpCodeStr)) {
                    return;
                }

                // Reached only with a matching code, so log output is opened before any dump runs.
                LOG.openLog();
            }

            String modeStr = intent.getStringExtra("mode");
            // A null mode ends handling without any dump.
            MODE mode = convertToMode(modeStr);
            if(mode != null) {
                THREAD_MODE threadMode = THREAD_MODE.GL_THREAD;
                String threadModeStr = intent.getStringExtra("thread");
                if(threadModeStr != null) {
                    threadMode = convertThreadMode(threadModeStr);
                }

                // Used only by FPS. A value of 1 turns the FPS dump on; any other value, including
                // the default 0, turns it off.
                int value = intent.getIntExtra("value", 0);

                if(LOG.ENABLE_DEBUG) {
                    log.info("data dump begin !");
                }
                boolean isAll = false;
                // The cases fall through. ALL sets isAll and then runs DB, UI, MEMORY and LAYER in
                // turn, and LAYER returns unconditionally, so ALL never reaches SCENE_DUMP, FPS,
                // XML or INFO_LOG. Any other mode returns after its own work: mode "ui" enters at
                // UI, queues the UI dump, and returns at the isAll check.
                switch(mode) {
                    case ALL:
                        isAll = true;
                    case DB: {
                        DatabaseHandler.dumpDatabase();
                        if(!isAll) {
                            return;
                        }
                    }
                    case UI: {
                        // Reads the view tree inside an Event. It returns quietly if MainView, the
                        // page view or the dock view is missing. Results go only to the error log,
                        // and only when debug logging is on.
                        new Event(100) {
                            public void run() {
                                MainView mainView = MainView.getInstance();
                                if(mainView == null) {
                                    if(LOG.ENABLE_DEBUG) {
                                        log.error("MainView is null !");
                                    }
                                    return;
                                }
                                PageView pageView = mainView.getPageView();
                                DockView dockView = mainView.getDockView();
                                if(pageView == null || dockView == null) {
                                    if(LOG.ENABLE_DEBUG)
                                    log.error("page view is null or dock view is null");
                                    return;
                                }
                                List<Page> pages = pageView.getAllPages();
                                int pageCount = pages.size();
                                PageInfo[] pageInfos = new PageInfo[pageCount];
                                for(int index = 0; index < pageCount; ++index) {
                                    Page page = pages.get(index);
                                    PageInfo pageInfo = new PageInfo();
                                    pageInfo.generateInfo(page);
                                    pageInfos[index] = pageInfo;
                                }
                                // Arrays.sort uses PageInfo's own ordering, so pages are logged in
                                // that order rather than the order getAllPages returns.
                                Arrays.sort(pageInfos);
                                if(LOG.ENABLE_DEBUG) {
                                    log.error("UI dump begin !\n");
                                }
                                // Dock items are logged first, one indented line per cell. Null
                                // cells and cells without item info are skipped.
                                boolean dumpDockInfo = true;
                                if(dumpDockInfo) {
                                    StringBuffer buffer = new StringBuffer();
                                    buffer.append("Dock : \n");
                                    List<Cell> dockCells = dockView.getAllCellsOnDock();
                                    for(Cell cell : dockCells) {
                                        if(cell != null) {
                                            ItemInfo itemInfo = cell.getItemInfo();
                                            if(itemInfo != null) {
                                                buffer.append("  ");
                                                buffer.append(itemInfo.toSimpleInfo());
                                                buffer.append("\n");
                                            }
                                        }
                                    }
                                    if(LOG.ENABLE_DEBUG) {
                                        log.error(buffer.toString());
                                    }
                                }
                                // Then one log entry per page: the page summary line followed by
                                // one indented line per cell that has item info.
                                for(PageInfo pi : pageInfos) {
                                    StringBuffer buffer = new StringBuffer();
                                    buffer.append(pi.toString());
                                    buffer.append("\n");
                                    Page page = pi.getPage();
                                    List<Cell> pageCellList = page.getAllPageCell();
                                    for(Cell cell : pageCellList) {
                                        if(cell != null) {
                                            ItemInfo itemInfo = cell.getItemInfo();
                                            if(itemInfo != null) {
                                                buffer.append("  ");
                                                buffer.append(itemInfo.toSimpleInfo());
                                                buffer.append("\n");
                                            }
                                        }
                                    }
                                    if(LOG.ENABLE_DEBUG) {
                                        log.error(buffer.toString());
                                    }
                                }
                                if(LOG.ENABLE_DEBUG) {
                                    log.error("UI dump done !");
                                }
                            }
                        }.send(0);
                        if(!isAll) {
                            return;
                        }
                    }
                    case MEMORY: {
                        // Whatever happens to the meminfo output is decided by
                        // LauncherModel.execCommand; this class writes nothing for it.
                        LauncherModel.execCommand("dumpsys meminfo");
                        if(!isAll) {
                            return;
                        }
                    }
                    case LAYER: {
                        // Inside an Event, reads the layer of the status bar and of every page,
                        // and builds a labelled Node for each.
                        new Event(100) {
                            public void run() {
                                MainView mainView = MainView.getInstance();
                                if(mainView == null) {
                                    return;
                                }
                                PageView pageView = mainView.getPageView();
                                DockView dockView = mainView.getDockView();
                                if(pageView == null || dockView == null) {
                                    return;
                                }

                                Node root = new Node();
                                root.info = "root";

                                //Status Bar
                                {
                                    SceneNode statusBar = mainView.getStatusBar();
                                    int statusBarLayer = statusBar.getLayer();
                                    Node statusBarNode = new Node();
                                    statusBarNode.info = "status bar layer [" + statusBarLayer + "]";
                                }

                                //Pages
                                {
                                    List<Page> pages = pageView.getAllPages();
                                    int pageCount = pages.size();
                                    for(int index = 0; index < pageCount; ++index) {
                                        Page page = pages.get(index);
                                        int pageLayer = page.getLayer();
                                        Node pageNode = new Node();
                                        pageNode.info = "page, index [" + page.pageIndex + "]";
                                    }
                                }
                            }
                        }.send(0);
                        // LAYER always returns, which makes it the last step that ALL reaches.
                        return;
                    }
                    case SCENE_DUMP: {
                        // On the GL path only a flag is set on MainView. The main path calls
                        // dumpAllScene directly, inside this onReceive call.
                        if(threadMode == THREAD_MODE.GL_THREAD) {
                            MainView.getInstance().DUMP_SCENE_FRAME_BEFORE = true;
                        }else{
                            MainView.getInstance().dumpAllScene();
                        }
                        return;
                    }
                    case FPS:
                        if(value == 1) {
                            MainView.getInstance().DUMP_FPS = true;
                        } else {
                            MainView.getInstance().DUMP_FPS = false;
                        }
                        return;
                    case XML: {
                        // The GL path queues createXML and returns before the file is written. The
                        // main path writes it synchronously. Both paths then re-enable info
                        // logging.
                        if(threadMode == THREAD_MODE.GL_THREAD) {
                            new Event(100) {
                                public void run() {
                                    createXML();
                                }

                            }.send(0);
                            LOG.DISABLE_INFO_LOG = false;
                        } else {
                            createXML();
                            LOG.DISABLE_INFO_LOG = false;
                        }
                        return;
                    }
                    case INFO_LOG:
                       // Only re-enables info logging; no dump is taken.
                       LOG.DISABLE_INFO_LOG = false;
                       return;
                    default:
                       return;
                }
            }
        }
    }

    /**
     * Case-sensitive exact match: "main" gives MAIN_THREAD, while "gl" or any other string gives
     * GL_THREAD. The caller passes only non-null strings.
     */
    private static THREAD_MODE convertThreadMode(String modeStr) {
        THREAD_MODE mode = THREAD_MODE.GL_THREAD;
        if(modeStr.equals("main")) {
            mode = THREAD_MODE.MAIN_THREAD;
        }else if(modeStr.equals("gl")) {
            mode = THREAD_MODE.GL_THREAD;
        }
        return mode;
    }

    /**
     * Lowercases the input first, so "UI" and "ui" both give MODE.UI. Null or any unmatched string
     * gives null, which onReceive treats as no dump.
     */
    private static MODE convertToMode(String catStr) {
        MODE mode = null;
        if(catStr != null) {
            String modeStr = catStr.toLowerCase();
            if(modeStr.equals(ALL)) {
                mode = MODE.ALL;
            } else if(modeStr.equals(DATABASE_DUMP)) {
                mode = MODE.DB;
            } else if(modeStr.equals(UI_DUMP)) {
                mode = MODE.UI;
            } else if(modeStr.equals(LAYER_DUMP)) {
                mode = MODE.LAYER;
            } else if(modeStr.equals(MEMORY_DUMP)) {
                mode = MODE.MEMORY;
            } else if(modeStr.equals(SCENE_DUMP)) {
                mode = MODE.SCENE_DUMP;
            } else if(modeStr.equals(FPS_DUMP)) {
                mode = MODE.FPS;
            } else if(modeStr.equals(XML_DUMP)) {
                mode = MODE.XML;
            } else if(modeStr.equals(INFO_LOG)) {
               mode = MODE.INFO_LOG;
            }
        }

        return mode;
    }

    private static void cp(String srcPath, String dstPath) {
        File src = new File(srcPath);
        File dst = new File(dstPath);
    }

    /**
     * Returns early when either argument is null or the source file does not exist.
     */
    private static void cpFile(File src, File dst) {
        if(src == null || dst == null || !src.exists()) {
            return;
        }
        try {
            new FileInputStream(src);
        }catch (Exception e) {

        }
    }
}
