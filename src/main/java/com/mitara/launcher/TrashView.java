/*
 * Draws a trash icon with a shadow, moves and scales them per mode, and keeps four boolean flags
 * that drag collisions update through enterTrash and exitTrash. The animation, nodes and collision
 * box exist only after trashInit, so that call must come before the enter, exit and mode-update
 * calls. handleUninstallFinish puts page relayout, dock relayout, empty-screen cleanup and the
 * fall-into-trash animation of the waiting cell on one shared timeline. It then hands the caller's
 * runnable to a completion object on that timeline. When the input is empty it runs the runnable
 * directly instead.
 */
package com.mitara.launcher;

import com.mitara.home.Launcher;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.data.b_2;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.SceneNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TrashView extends SceneNode{

    /**
     * Most debug output below is wrapped in a dm.b check; the log.e calls and the two hl flag
     * messages are not.
     */
    static final dm log = dm.a(TrashView.class);

    /**
     * Set by enterTrash and cleared by exitTrash and revertCollideStatus; read through
     * isAnyCellInTrashArea and getStatus(ik.OBJECT_IN_TRASH).
     */
    private boolean objectInTrashArea = false; //标识是否有对象在回收站区域内
    
    /**
     * 当手指UP并且一个对象在回收站内的时候
     */
    private boolean touchUpAndObjectInTrashArea = false;
    
    /**
     * 标识是否已经浮起
     */
    private boolean trashAlreadyFloatUp = false;
    
    /**
     * 标识回收站是否已经出现了
     */
    private boolean trashAlreadyAppear = false;
    
    /**
     * Makes trashInit run its body once; every later call is a no-op.
     */
    private boolean initFlag = false;
    
    /**
     * Stays null until trashInit, and updateTrashByMode reads its width, so that method needs
     * trashInit first.
     */
    private RectNode trashNode;
    private RectNode trashShadowNode;
    /**
     * Built in the constructor with this view, so it exists before trashInit and is handed out by
     * getCollisionListener.
     */
    private il mTrashCollisionListener;

    /**
     * Null until trashInit; enterTrash, exitTrash and both handleAnimation overloads dereference
     * it.
     */
    private com.mitara.launcher.animations.bp animation;
    
    /**
     * Set from outside through setWaitingUninstallCell; handleUninstallFinish reads its package
     * fields and may reset it to null.
     */
    Cell waitingUninstallApp;
    

    public TrashView(String name){
        super(name);
        mTrashCollisionListener = new il(this);
    }

    public il getCollisionListener(){
        return mTrashCollisionListener;
    }

    public com.mitara.launcher.animations.bp getAnimation(){
        return animation;
    }
    
    public boolean isAnyCellInTrashArea(){
        return objectInTrashArea;
    }
    
    public Cell getWaitingUninstallAppInfo(){
        return waitingUninstallApp;
    }
    
    public void setWaitingUninstallCell(Cell cell){
        waitingUninstallApp = cell;
    }
    
    /**
     * Clears only the two collision flags; the APPEAR and FLOAT_UP flags keep their values.
     */
    public void revertCollideStatus(){
        objectInTrashArea = false;
        touchUpAndObjectInTrashArea = false;
    }
    
    /**
     * Each of the four ik constants maps to one flag, whatever the parameter name suggests; any
     * other value, including null, throws.
     */
    public boolean getStatus(ik OBJECT_IN_TRASH){
        if (OBJECT_IN_TRASH == ik.APPEAR){
            return trashAlreadyAppear;
        }else if (OBJECT_IN_TRASH == ik.FLOAT_UP){
            return trashAlreadyFloatUp;
        }else if (OBJECT_IN_TRASH == ik.OBJECT_IN_TRASH){
            return objectInTrashArea;
        }else if (OBJECT_IN_TRASH == ik.TOUCH_UP_AND_OBJECT_IN_TRASH){
            return touchUpAndObjectInTrashArea;
        }else{
            throw new IllegalArgumentException("unknown trash status !!!");
        }
    }
    
    /**
     * Unlike getStatus, an unknown status is ignored here without error.
     */
    public void setStatus(ik status , boolean rhs){
        if (status == ik.APPEAR){
            trashAlreadyAppear = rhs;
        }else if (status == ik.FLOAT_UP){
            trashAlreadyFloatUp = rhs;
        }else if (status == ik.OBJECT_IN_TRASH){
            objectInTrashArea = rhs;
        }else if (status == ik.TOUCH_UP_AND_OBJECT_IN_TRASH){
            touchUpAndObjectInTrashArea = rhs;
        }
    }
    
    
    /**
     * 初始化回收站
     */
    public void trashInit(){
        if (initFlag == false) {
            initFlag = true;
            
            // Icon and shadow sizes come from the b_2.aj layout, while updateTrashByMode later
            // rescales them for the active mode.
            LayoutProperty layoutProperty = b_2.h(b_2.aj);
            float trashWidth = layoutProperty.trash_width;
            float trashHeight = layoutProperty.trash_height;
            
            trashNode = (RectNode) RectNode.createSimpleTextureRect(gz.a("trash.png"), trashWidth, trashHeight, 0f, true);
            this.addChild(trashNode);
            trashNode.getRenderState().j(true);
            trashNode.getRenderState().k(true);
            trashNode.getRenderState().h(true);
            trashNode.getRenderState().a(-1f, -2f);
            trashNode.setRenderQueue(1);
            trashNode.getRenderState().b(2);
            trashNode.setImageName(gz.a("trash.png"));
            trashNode.updateGeometricState();
            // The layer set is picked from the dock's current mode; the icon goes on layer.g and
            // the shadow on layer.f.
            int mode = dv.c().n().getLayStatus();
            ds layer = (ds)dq.c().c(mode);
            trashNode.setLayer(layer.g);
            
            // Same size and render settings as the icon, differing only in texture and layer.
            trashShadowNode = (RectNode) RectNode.createSimpleTextureRect(gz.a("trash_shadow.png"), trashWidth, trashHeight, 0f, true);
            this.addChild(trashShadowNode);
            trashShadowNode.getRenderState().j(true);
            trashShadowNode.getRenderState().k(true);
            trashShadowNode.getRenderState().h(true);
            trashShadowNode.getRenderState().a(-1f, -2f);
            trashShadowNode.setRenderQueue(1);
            trashShadowNode.getRenderState().b(2);
            trashShadowNode.setImageName(gz.a("trash_shadow.png"));
            trashShadowNode.updateGeometricState();
            trashShadowNode.setLayer(layer.f);

            animation = new com.mitara.launcher.animations.bp(this);
            
            /* 这里 trash_react_width 和 trash_react_height 表示回收站的碰撞区域大小 */
            setLocalBoundingVolume(-layoutProperty.trash_react_width/2, -layoutProperty.trash_react_height/2, layoutProperty.trash_react_width/2, layoutProperty.trash_react_height/2);
        }
    }
    
    /**
     * Returns 1 and changes nothing once a touch-up over the trash has been recorded; otherwise
     * marks the area occupied and returns 0.
     */
    public int enterTrash(com.mitara.smengine.m collision){
        if (touchUpAndObjectInTrashArea == true){
            if (dm.b) log.d("DEBUG", "touchUpAndObjectInTrashArea true");
            return 1;
        }else{
            objectInTrashArea = true;

            // Float-up starts only when the icon has not floated yet and animation.a() is false,
            // so repeated enter events do not restart it.
            if (trashAlreadyFloatUp == false && animation.a() == false){
                this.handleAnimation(com.mitara.launcher.animations.bv.TRASH_FLOAT_UP, 0.3f);
            }
        }
        return 0;
    }

    /**
     * Mirrors enterTrash: returns 1 untouched after a touch-up, otherwise clears the in-area flag
     * and returns 0.
     */
    public int exitTrash(com.mitara.smengine.m collision){
        if (touchUpAndObjectInTrashArea == true)
            return 1;
        
        objectInTrashArea = false;
       
        if (trashAlreadyFloatUp == true && animation.a() == false){
            // The reduce animation gets a fresh timeline as its first parameter, and j() is called
            // on that timeline only after handleAnimation has received it.
            ArrayList<Object> animationParameters = new ArrayList<Object>();
            com.mitara.smengine.f timeLine = new com.mitara.smengine.f();
            animationParameters.add(timeLine);
            this.handleAnimation(com.mitara.launcher.animations.bv.TRASH_REDUCE, 0.3f, animationParameters);
            timeLine.j();
        }
        
        return 0;
    }
    
    /**
     * Passes a null parameter list to the three-argument overload.
     */
    public void handleAnimation(com.mitara.launcher.animations.bv style , float duration){
        this.handleAnimation(style, duration, null);
    }
    public void handleAnimation(com.mitara.launcher.animations.bv f , float duration , ArrayList animationParameters){
        animation.a(f, duration, animationParameters);
    }
    
    /**
     * Places the node at the dock's trash location for the mode, resizes the collision box, then
     * scales so the icon matches the mode's size.
     */
    public void updateTrashByMode(int mode){
        com.mitara.smengine.b.g localtion = dv.c().n().getTrashLocationByMode(mode, false);
        setTranslate(localtion.i, localtion.j, localtion.k);       
        
        LayoutProperty layoutProperty = b_2.h(mode);
        float trashReactWidth = layoutProperty.trash_react_width;
        float trashReactHeight = layoutProperty.trash_react_height;
        setLocalBoundingVolume(-trashReactWidth/2, -trashReactHeight/2, trashReactWidth/2, trashReactHeight/2);
        
        float trashWidth = trashNode.getWidth();
        float trashHeight = trashNode.getHeight();
        
        // Same lookup as layoutProperty above, kept under a second name.
        LayoutProperty trashProperty = b_2.h(mode);
        
        // Target size over the node's reported size, e.g. trash_width 120 against a node width of
        // 100 gives scale_w 1.2; the 1f factors do not change the value.
        float scale_w = (float)trashProperty.trash_width * 1f / (float)trashWidth * 1f;
        float scale_h = (float)trashProperty.trash_height * 1f / (float)trashHeight * 1f;
        
        if(dm.b)log.c("DEBUG", "trash scale value scale_w [" + scale_w + "], scale_h [" + scale_h + "]");
        
        setScale(scale_w, scale_h, 1);
        updateGeometricState();
    }
    
    /**
     * Both fields feed isTrashAnimRunning and forceFinishTrashAnim; handleUninstallFinish replaces
     * the first with a new timeline on each valid call.
     */
    com.mitara.smengine.f uninstallAnimationTimeLine = null;
    com.mitara.smengine.f relayoutByUninstallTimeLine = null;
    
    public boolean isTrashAnimRunning(){
        return uninstallAnimationTimeLine != null || relayoutByUninstallTimeLine != null;
    }
    
    //强制完成卸载相关的动画
    public void forceFinishTrashAnim(){
        // g() is called on each timeline that is set, but neither field is reset to null here.
        if (uninstallAnimationTimeLine != null){
            uninstallAnimationTimeLine.g();
        }
        if (relayoutByUninstallTimeLine != null){
            relayoutByUninstallTimeLine.g();
        }
    }
    
    public static final int APP_UNINSTALL_FROM_TRASH = 1;
    public static final int APP_UNINSTALL_FROM_ADB = 2;
    
    /**
     * Needs a non-empty pkgName and removeItemList; if either is null or empty, nothing is
     * animated and only the runnable runs.
     */
    public void handleUninstallFinish(String pkgName, List removeItemList, Runnable runnable){
        if (dm.b)log.c("DEBUG", "handleUninstallFinish begin ! [" + pkgName + "]");
        
        boolean isDataException = false;
        
        if (removeItemList == null || removeItemList.size() == 0){
            isDataException = true;
            log.e("handleUninstallFinish nothing to do by removeItemList is empty !");
        }
        
        if (pkgName == null || pkgName.length() == 0){
            isDataException = true;
            log.e("handleUninstallFinish nothing to do by pkgName is empty !");
        }
        
        if (isDataException == false){
            
            // A running uninstall timeline is finished before being replaced; the relayout
            // timeline is checked only inside this branch, so it is finished only when the
            // uninstall timeline is also set.
            if (uninstallAnimationTimeLine != null){
                if (dm.b)log.d("A140", "force finish uninstallAnimationTimeLine");
                uninstallAnimationTimeLine.g();
                if (relayoutByUninstallTimeLine != null){
                    if (dm.b)log.d("A140", "force finish relayoutByUninstallTimeLine");
                    relayoutByUninstallTimeLine.g();
                }
            }
            uninstallAnimationTimeLine = new com.mitara.smengine.f();
            
            // Both stay empty when no cell is waiting; the waiting package comes from
            // getItemInfo().c() and the trash package from field k.
            String waitingPackageName = "";
            String appOnTrashPackageName = "";
            
            if (waitingUninstallApp != null){
                waitingPackageName = waitingUninstallApp.getItemInfo().c();
                appOnTrashPackageName = waitingUninstallApp.getItemInfo().k;
                if (dm.b)log.d("trash is not empty, appOnTrashPackageName = " + appOnTrashPackageName);
            }
            
            //回收站里的卡片不是被卸载的应用时，让这个卡片回归父容器
            if (!pkgName.equals(appOnTrashPackageName) && !appOnTrashPackageName.equals("")){

                if (dm.b)log.d("some app is on trash, need this app back to parent view ~");
                
                com.mitara.launcher.actions.w.b();
                
                waitingUninstallApp = null;
            }
            
            Launcher.a().runOnUiThread(new ig(this));
            
            ArrayList<com.mitara.launcher.data.ao> removeItemListNew = new ArrayList<com.mitara.launcher.data.ao>();
            
            //先把回收站里的应用放到队列最前面
            if(removeItemList.size() > 1){
                Iterator<com.mitara.launcher.data.ao> iterator = removeItemList.iterator();
                while(iterator.hasNext()){
                    com.mitara.launcher.data.ao iteratorAppInfo = iterator.next();
                    if (iteratorAppInfo.c().equals(waitingPackageName)){
                        removeItemListNew.add(iteratorAppInfo);
                        removeItemList.remove(iteratorAppInfo);
                        // Breaking right after remove stops the loop from calling next() on the
                        // list it has just changed.
                        break;
                    }
                }
            }
            
            //加入其它需要卸载的App
            if (removeItemList.size() > 0){
                // Appends the remaining entries in their original order; with one entry the
                // reorder is skipped and that entry comes in here.
                removeItemListNew.addAll(removeItemList);
            }
            
            //清理走等待回收站的app
            {
                dv launcher = dv.c();
                PageView currentPage = launcher.m();
                com.mitara.launcher.data.ao trashAddApp = null;
                DockView dockView = launcher.n();
                List<Cell> removeCells = new ArrayList<Cell>();
                
                //清理等待
                Iterator<com.mitara.launcher.data.ao> iterator = removeItemListNew.iterator();
                // Pulls the waiting package's entry out of the new list so the id lookup below
                // does not remove that cell a second time; the break again follows the remove.
                while(iterator.hasNext()){
                    com.mitara.launcher.data.ao iteratorAppInfo = iterator.next();
                    String iteratorAppInfoPackageName = iteratorAppInfo.c();
                    if (dm.b)log.c("DEBUG", iteratorAppInfo.g());
                    
                    if (iteratorAppInfoPackageName.equals(waitingPackageName)){
                        trashAddApp = iteratorAppInfo;
                        removeItemListNew.remove(trashAddApp);
                        if (dm.b)log.c("DEBUG", "remove item from waiting uninstall list " + trashAddApp.g());
                        break;
                    }
                }
                
                //回收站里的卡片执行落入回收站动画
                if (trashAddApp != null){
                    
                    if (dm.b)log.d("######## uninstall by trash !");
                    
                    Page oldPage = null;
                    
                    // The earlier parent page is read only when getItemInfo().d() is false; a
                    // failing cast is printed and leaves oldPage null.
                    if (waitingUninstallApp != null && !waitingUninstallApp.getItemInfo().d()){
                        try{
                            oldPage = (Page) waitingUninstallApp.getPreParent();
                        }catch(Exception e){
                            e.printStackTrace();
                            oldPage = null;
                        }
                    }
                    
                    // The animation gets the shared timeline and the caller's list, which by now
                    // may lack the entry moved to the front.
                    ArrayList<Object> animationParameters = new ArrayList<Object>();
                    animationParameters.add(uninstallAnimationTimeLine);
                    animationParameters.add(removeItemList);
                    
                    //判断当前的mode并且拿到这个回收站卡片的layer
                    int mode = launcher.n().getLayStatus();
                    ds layer = (ds)dq.c().c(mode);
                    
                    {
                        // One layer above the shadow layer; the cell keeps its x and y but takes
                        // the trash's z before falling.
                        waitingUninstallApp.getForegroundRect().setLayer(layer.f + 1);       
                        com.mitara.smengine.b.g fromLocation  = waitingUninstallApp.getLocation();
                        com.mitara.smengine.b.g toLocation  = this.getLocation();
                        
                        waitingUninstallApp.setTranslate(fromLocation.i, fromLocation.j, toLocation.k);
                        waitingUninstallApp.updateGeometricState();
                        
                        
                        waitingUninstallApp.handleAnimation(com.mitara.launcher.animations.e.FALL_INTO_TRASH, 0.3f, animationParameters);
                        
                        // Once the fall animation has started, the old page gets an empty title if
                        // nothing remains on it.
                        if (oldPage != null) {
                            if (oldPage.isEmpty()) {
                                oldPage.setTitleEmpty();
                            }
                        }
                    }
                }
                
                ArrayList<Cell> pageViewToRemove = new ArrayList<Cell>();
                ArrayList<Cell> dockViewToRemove = new ArrayList<Cell>();
                
                iterator = removeItemListNew.iterator();
                while(iterator.hasNext()){
                    com.mitara.launcher.data.ao iteratorAppInfo = iterator.next();
                    long id = iteratorAppInfo.a;
                    // Negative ids are skipped; other ids are looked up on the current page first
                    // and then in the dock, and ids found in neither are only logged.
                    if (id >= 0){
                        Cell item = currentPage.getPageCellById(id);
                        if (item != null)
                            pageViewToRemove.add(item);
                        else {
                            Cell dockItem = dockView.getDockCellById(id);
                            if (dockItem != null){
                                dockViewToRemove.add(dockItem);
                            }else{
                                if (dm.b){
                                    log.d("DEBUG", "onRemoveItems can't find page cell by id [" + id + "], package name [" + iteratorAppInfo.a() + "]");
                                }
                            }
                        }
                    }
                }
                
                //整理屏幕
                if(pageViewToRemove.size() > 0){
                    // Page cells are not removed here; they are handed with the shared timeline to
                    // the current page's "relayoutByUninstall" notification.
                    com.mitara.smengine.ai param = new com.mitara.smengine.ai();
                    param.a(new Integer(2));
                    param.a(uninstallAnimationTimeLine);
                    param.a(pageViewToRemove);
                    param.a(new Integer(2));
                    currentPage.getNotificationManager().a("relayoutByUninstall", param);
                }

                // Stays true only when no page cells are being removed, so empty-screen cleanup
                // runs only on dock-only or unmatched removals.
                boolean needToCleanEmptyScreen = true;
                for (Cell cellView : pageViewToRemove){
                    Page currentPage2 = (Page) cellView.getParent();
                    if (currentPage2 != null){
                        if (currentPage2.isEmpty()){
                            // When hl.b().a(32) or hl.b().a(16) is true the empty page is left as
                            // it is and only logged; otherwise its status is reset and its title
                            // emptied.
                            if (hl.b().a(32) || hl.b().a(16)){
                                if (hl.b().a(32))log.d("A140", "remove empty page failed by ON_PAGE_HAS_FLOAT");
                                if (hl.b().a(16))log.d("A140", "remove empty page failed by ON_PAGE_DOING_FLOATING_ANIM");
                            }else{
                                currentPage2.setPageStatus(0, false , false, false);
                                currentPage2.setTitleEmpty();
                            }
                        }
                    }else{
                        if (dm.b)log.d("DEBUG", "TrashView, handleUninstall currentPage is null !");
                    }
                    // Every page cell is collected for the completion object, even when it has no
                    // parent page.
                    removeCells.add(cellView);
                    needToCleanEmptyScreen = false;
                }
                
                // Dock cells are removed at once, unlike page cells: out of the dock, off their
                // parent, texture deleted and cleared.
                for (Cell cellView : dockViewToRemove){
                    if (cellView != null){
                        dockView.removeDockCell(cellView);
                        cellView.removeFromParent();
                        cellView.deleteTextureForCell();
                        cellView.clear(true);
                    }
                }
                
                // Dock relayout runs on the shared timeline so it keeps time with the other
                // removal animations.
                if (dockViewToRemove.size() > 0)
                    dockView.reLayoutCellByMode(uninstallAnimationTimeLine, 0.3f);
                
                if (needToCleanEmptyScreen == true){
                    com.mitara.smengine.f screenCleanTimeLine = currentPage.cleanEmptyScreen(0.3f);
                    if (screenCleanTimeLine != null){
                        // The cleanup timeline is added at offset 0, so it starts together with
                        // the other parts.
                        uninstallAnimationTimeLine.a(0f, screenCleanTimeLine);
                    }
                }
                
                //卸载动画完毕后被调用
                uninstallAnimationTimeLine.a(new ih(this , pageViewToRemove, removeCells, runnable));  
            }
            
            // The hl flag is set to true before j() is called on the shared timeline.
            hl.b().a(131072, true);
            uninstallAnimationTimeLine.j();
        }else{
            // Invalid input leaves both timelines and the waiting cell alone and runs the runnable
            // at once on the calling thread.
            if (runnable != null){
                runnable.run();
            }
        }
    }
}
