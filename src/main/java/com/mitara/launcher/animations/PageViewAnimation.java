/*
 * Animates the launcher's switch between a single-page view and a multi-page grid of pages, either
 * 2x2 or 3x3. initPageLocation computes the grid slot centres. switchPageViewByMode builds an
 * AnimationTimeLine and calls handleAnimation to fill it with move and scale tweens for each page.
 * The listeners on that timeline then lay the pages out, set Constants.sPageMode and flip
 * multiPageInOneScreenAlready. While page_mode_switch_animation is non-null, a second switch is
 * refused; mZoomedPageList collects the tweened pages until onComplete clears it. SHOW_SINGLE_PAGE
 * needs mBufferMode and the zoom scales that the previous SHOW_MULTI_PAGE stored.
 */
package com.mitara.launcher.animations;

import com.mitara.launcher.LOG;
import com.mitara.launcher.StatusManager;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.DatabaseUpdater;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.view.Cell;
import com.mitara.launcher.view.DockView;
import com.mitara.launcher.view.MainView;
import com.mitara.launcher.view.Page;
import com.mitara.launcher.view.PageView;
import com.mitara.launcher.view.TitleView;
import com.mitara.smengine.Animation;
import com.mitara.smengine.AnimationTimeLine;
import com.mitara.smengine.Event;
import com.mitara.smengine.SceneNodeTweenAnimation;
import com.mitara.smengine.World;
import com.mitara.smengine.math.Matrix4f;
import com.mitara.smengine.math.Transform;
import com.mitara.smengine.math.Vector2f;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.util.GeomUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Switch state is kept per instance, but the constructor writes the static screen bounds, so the
 * last instance built sets them for every instance.
 */
public class PageViewAnimation extends IAnimation {
	private final static LOG log = LOG.getInstance(PageViewAnimation.class);

	/**
	 * The two switch directions; handleAnimation dispatches on them, and switchPageViewByMode
	 * picks one from multiPageInOneScreenAlready.
	 */
	public enum PAGE_VIEW_ANIMATION {
		SHOW_MULTI_PAGE, SHOW_SINGLE_PAGE
	}

	/**
	 * The bounds are centred on zero, matching the window-centred x of page world translates. With
	 * screen_width 1080 they become -540 and 540.
	 */
	public PageViewAnimation(PageView pageView) {
		this.pageView = pageView;
		SCREEN_MAX_POS_X = Constants.screen_width/2;
		SCREEN_MIN_POS_X = -Constants.screen_width/2;
	}
	/**
	 * handleAnimation treats a page as off screen when its world x lies on or beyond either bound;
	 * the constructor overwrites both values.
	 */
	public static float SCREEN_MAX_POS_X = 0 ;
	public static float SCREEN_MIN_POS_X = 0 ;
	public static final float animation_time_unit = 0.7f;
	/**
	 * Set true only at the end of the multi-page onComplete and false at the end of the
	 * single-page onComplete. It picks the direction of the next switch and gates each
	 * handleAnimation case.
	 */
	private boolean multiPageInOneScreenAlready = false;
	private PageView pageView = null;
	private boolean changeScreenAnimationRunning = false;
	/**
	 * Non-null from the start of a switch until its onComplete finishes; isAnimationRunning
	 * reports this, and switchPageViewByMode refuses to start another switch meanwhile.
	 */
	private AnimationTimeLine page_mode_switch_animation = null;
	/**
	 * Reset at the start of each switch and set by forceFinishSwitchModeAnimation. The single-page
	 * onBegin checks it, so a finish request made before the deferred start still ends the
	 * animation as soon as it begins.
	 */
	private boolean mNeedForceFinishPageSwitch = false;
	private boolean mIsForceSwitchToSingle = false;
	public boolean isAnimationRunning() {
		return page_mode_switch_animation != null;
	}

	/**
	 * Zoom factors stored by SHOW_MULTI_PAGE for each grid size. SHOW_SINGLE_PAGE uses their
	 * inverses as the zoom-in target, so 0.5 becomes 2.
	 */
	float mPageZoomScaleX4 = 0, mPageZoomScaleX9 = 0;
	float mPageZoomScaleY4 = 0, mPageZoomScaleY9 = 0;
	/**
	 * The multi-page mode last entered by SHOW_MULTI_PAGE. SHOW_SINGLE_PAGE uses 2 or 5 for 2x2
	 * geometry, 3 for 3x3, and throws for any other value.
	 */
	private int mBufferMode = 0;
	/**
	 * Grid slot centres in window-centred coordinates, in row-major order, filled by
	 * initPageLocation and read by SHOW_MULTI_PAGE as tween targets.
	 */
	public Vector3f[] mPagePosition4 = new Vector3f[4];
	public Vector3f[] mPagePosition9 = new Vector3f[9];
	/**
	 * Pages tweened in the running switch. Single-page onComplete uses it to decide which pages
	 * keep their scale and which stay loaded; multi-page onComplete uses it to collect cell
	 * positions. Both clear it at the end.
	 */
	private ArrayList<Page> mZoomedPageList = new ArrayList<Page>();
	/**
	 * Modes 2 and 5 give 4 slots and any other mode gives 9; the 3x3 branch always reads layout 3,
	 * whatever MULTI_PAGE_MODE is. Each slot centre is built in left-top pixels, converted to
	 * window-centred coordinates and kept in mPagePosition4 or mPagePosition9. It is then mapped
	 * through the page view's world matrix into pageView.mPageWorldLocation, which is rebuilt from
	 * scratch.
	 */
	public void initPageLocation() {

		int group_size = 0;
		if (Constants.MULTI_PAGE_MODE == 2 || Constants.MULTI_PAGE_MODE == 5)
			group_size = 4;
		else
			group_size = 9;


		if (LOG.ENABLE_DEBUG)
			log.info("DEBUG", "initPageLocation, current MULTI_PAGE_MODE ["
					+ Constants.getModeName(Constants.MULTI_PAGE_MODE)
					+ "], SINGLE_PAGE_MODE [" + Constants.getModeName(Constants.SINGLE_PAGE_MODE)+"]");


		if (group_size == 4) {
			LayoutProperty prop = Constants.mode(Constants.MULTI_PAGE_MODE);

			ArrayList<Vector3f> list = new ArrayList<Vector3f>();
			// Vertical pitch between grid rows: title, title spacing, page and row spacing
			// together.
			float logic_page_height = prop.page_title_height+prop.title_page_spacing+prop.page_height+prop.page_spacing_v;
			for (int i = 0; i < 4; ++i) {

				// Slots fill row by row, so in the 2x2 grid slot 3 is column 1, row 1. With
				// margin_left 40, page_width 300 and spacing_h 20, column 1 centres at 40+150+320
				// = 510.
				int column = i%2;
				int row = i/2;

				Vector3f ve = new Vector3f(prop.page_view_margin_left+0.5f*prop.page_width
											+column*(prop.page_width+prop.page_spacing_h)
											, Constants.status_bar_height + prop.page_view_margin_top
											+ prop.page_title_height + prop.title_page_spacing + 0.5f*prop.page_height
											+ row*logic_page_height, 0);
				if (LOG.ENABLE_DEBUG)
					log.info("DEBUG", "initPageLocation " + Constants.getModeName(Constants.SINGLE_PAGE_MODE)
						+ " x [" + ve.x +"], y [" + ve.y +"], z [" + ve.z +"]");
				list.add(ve);
			}
			// Using the whole window as the source area makes the converted points share an origin
			// with the page world translates.
			float full_width = Constants.window_width;
			float full_height = Constants.window_height;

			list = convertCoordinate(list, full_width, full_height);
			mPagePosition4 = new Vector3f[4];
			for (int j = 0; j < mPagePosition4.length; ++j) {
				mPagePosition4[j] = new Vector3f(list.get(j));
			}
			pageView.mPageWorldLocation.clear();
			for (int i = 0; i < 4; ++i) {
				Vector3f loc = mPagePosition4[i];
				Matrix4f m = pageView.getWorldMatrix();
				loc = m.mult(loc);
				pageView.mPageWorldLocation.add(loc);
			}
		} else if (group_size == 9) {
			LayoutProperty prop = Constants.mode(3);

			ArrayList<Vector3f> list = new ArrayList<Vector3f>();
			float logic_page_height = prop.page_title_height+prop.title_page_spacing+prop.page_height+prop.page_spacing_v;
			for (int i = 0; i < 9; ++i) {

				// Same layout as the 2x2 branch with three columns; slot 5 is column 2, row 1.
				int column = i%3;
				int row = i/3;

				Vector3f ve = new Vector3f(prop.page_view_margin_left+0.5f*prop.page_width
											+column*(prop.page_width+prop.page_spacing_h)
											, Constants.status_bar_height + prop.page_view_margin_top
											+ prop.page_title_height + prop.title_page_spacing + 0.5f*prop.page_height
											+ row*logic_page_height, 0);
				if (LOG.ENABLE_DEBUG)
					log.info("DEBUG", "initPageLocation " + "PAGE_9_3X3_MODE x [" + ve.x +"], y [" + ve.y +"], z [" + ve.z +"]");
				list.add(ve);
			}
			float full_width = Constants.window_width;
			float full_height = Constants.window_height;

			list = convertCoordinate(list, full_width, full_height);
			mPagePosition9 = new Vector3f[9];
			for (int j = 0; j < mPagePosition9.length; ++j) {
				mPagePosition9[j] = new Vector3f(list.get(j));
			}
			pageView.mPageWorldLocation.clear();
			for (int i = 0; i < 9; ++i) {
				Vector3f loc = mPagePosition9[i];
				Matrix4f m = pageView.getWorldMatrix();
				loc = m.mult(loc);
				pageView.mPageWorldLocation.add(loc);
			}
		}
	}

	/**
	 * Planar distance that ignores z; it returns 0 when either point is null. For example, (3,4)
	 * against the origin gives 5.
	 */
	private float getDistance(Vector3f loc1, Vector3f loc2) {

		float distance = 0;
		if (loc1 == null || loc2 == null)
			return distance;

		distance = (float) Math.sqrt(Math.pow(loc1.x - loc2.x, 2) + Math.pow(loc1.y - loc2.y, 2));
		return distance;
	}

	/**
	 * Converts points given in left-top pixel coordinates into coordinates
	 * whose origin is the middle of the given area.
	 *
	 * @param sources
	 *            : points in left-top pixel coordinates
	 * @param width
	 *            : width of the source coordinate system
	 * @param height
	 *            : height of the source coordinate system
	 * @return : new list of converted points, empty if sources is null or empty
	 */
	private ArrayList<Vector3f> convertCoordinate(ArrayList<Vector3f> sources, float width, float height) {

		ArrayList<Vector3f> list = new ArrayList<Vector3f>();
		if (sources == null || sources.size() == 0) {
			return list;
		}

		for (int i = 0; i < sources.size(); ++i) {
			Vector3f world_coordinate = new Vector3f();
			Vector3f graphic_coordinate = sources.get(i);

			// Only x and y of each source point are passed to the conversion.
			GeomUtil.convertLeftTopPointToMidPointCoordinate(graphic_coordinate.x, graphic_coordinate.y, width,
					height, world_coordinate);
			list.add(world_coordinate);
		}
		return list;
	}

	/**
	 * Finishes a timeline that is already running, and also raises the flag so that a timeline
	 * whose start is still pending finishes at its single-page onBegin.
	 */
	public void forceFinishSwitchModeAnimation() {
		if(page_mode_switch_animation != null) {
			page_mode_switch_animation.forceFinish();
		}
		mNeedForceFinishPageSwitch = true;
	}

	public boolean isMultipageInOneScreen() {
		return multiPageInOneScreenAlready;
	}

	/**
	 * Action 0 defers the timeline start through an Event instead of starting it at once.
	 */
	public void switchPageViewByMode(Page toTargetPage) {
		switchPageViewByMode(toTargetPage, 0);
	}

	/**
	 * Direction comes from multiPageInOneScreenAlready. In either direction the call returns
	 * without effect while a previous switch's timeline is still set. Action 1 starts the
	 * single-page timeline immediately; every multi-page start is deferred.
	 */
	public void switchPageViewByMode(Page toTargetPage, int action) {
		//need force finish the animation material flag
		mNeedForceFinishPageSwitch = false;
		if (LOG.ENABLE_DEBUG)
			log.info("DEBUG", "switchPageViewByMode multiPageInOneScreenAlready=" + multiPageInOneScreenAlready);

		if (multiPageInOneScreenAlready) {
			if (page_mode_switch_animation != null) {
				if (LOG.ENABLE_DEBUG)
					log.error("DEBUG", "to single mode return by page_mode_switch_animation is not null");
				return;
			}

			page_mode_switch_animation = new AnimationTimeLine();
			// page_view_border
			pageView.updatePageViewBV(Constants.SINGLE_PAGE_MODE);
			pageView.createPageObjectNameList();

			// init animation parameters
			ArrayList<Object> params = new ArrayList<Object>();

			// show AppText
			pageView.showAppTextAndFlag(page_mode_switch_animation, 0.28f
					, 0.28f);

			// SHOW_SINGLE_PAGE reads these params by position: the timeline at 0, the target page
			// at 1 and the showEmptyPage flag at 2. The dock animation receives the same list.
			params.add(page_mode_switch_animation);

			// A caller-supplied target is only logged here. It still reaches handleAnimation at
			// index 1, where it overrides the search for a display page.
			if (toTargetPage != null) {
				log.error("switchPageViewByMode SHOW_SINGLE_PAGE toTargetPage is not null");
			}

			// One pass hides every title back shadow. It also notes the first visible page,
			// whether any page is visible at all, and whether any visible page has content.
			boolean noneAvailablePage = true;
			boolean visiblePageIsExist = false;
			Page firstVisiblePage = null;
			boolean showEmptyPage = false;
			List<Page> allPages = pageView.getPageList();
			int size= allPages.size();
			for (int i = 0; i < size; i++) {
				Page p = allPages.get(i);
				TitleView title = p.getTitleView();
				if(title != null && title.getBackShadow() != null){
					title.getBackShadow().setVisibility(false);
				}
				if (p.isVisiblePage()) {
					if(firstVisiblePage == null){
						firstVisiblePage =p;
					}
					noneAvailablePage = false;
					if(!p.isEmpty()){
						visiblePageIsExist = true;
					}
				}
			}
			// With no visible page, empty screens are created for the current mode and the first
			// becomes the target. It is marked read-only when the page count limit is reached.
			if (noneAvailablePage) {	// except readonly page
				showEmptyPage = true;
				// create empty screen and hide readonly page
				List<Page> pages = pageView.createEmptyScreenByMode(Constants.sPageMode);
				for (Page page : pages) {
					if (page != null) {
						page.initPageContent();
						page.setVisibility(true);
					}
				}
				Page display = pages.get(0);
			    display.readOnlyPage = pageView.isOverPageCountLimited();
				if (LOG.ENABLE_DEBUG)
					log.error("A140", "show empty page, attribute readOnlyPage=" + display.readOnlyPage);
				pageView.setDisplayPageInSingleMode(display);
				toTargetPage = display;
			}else if(!visiblePageIsExist){
				showEmptyPage = true;
				pageView.setDisplayPageInSingleMode(firstVisiblePage);
				toTargetPage = firstVisiblePage;
			}
			params.add(toTargetPage);
			params.add(new Boolean(showEmptyPage));
			// handleAnimation acts here because multiPageInOneScreenAlready stays true until this
			// timeline's onComplete.
			handleAnimation(PAGE_VIEW_ANIMATION.SHOW_SINGLE_PAGE, 0.28f, params);
			MainView.getInstance().getDockView().
			handleAnimation(DockViewAnimation.DOCK_VIEW_ANIMATION.REVERT_DOCK_VIEW_SIZE,
					0.28f, params);
			if (LOG.ENABLE_DEBUG)
				log.error("mSomethingIsFloat = true when about to switch page mode");
			// Status 4 is raised for the duration of the switch; each onComplete clears it.
			StatusManager.getInstance().setLauncherStatus(
					4,true);

			page_mode_switch_animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onBegin() {
					if (LOG.ENABLE_DEBUG)log.error("### switchPageViewByMode mode onBegin SHOW_SINGLE_PAGE,begin increase dockview layer");
					// The dock and status bar are raised a layer while pages fly, and lowered
					// again in onComplete.
					MainView.getInstance().getDockView().setLayerStatus(1);
					MainView.getInstance().getStatusBar().setLayerStatus(1);
					if(mNeedForceFinishPageSwitch)
						page_mode_switch_animation.forceFinish();
				}

				@Override
				public void onComplete() {

					// After the tweens are cleared, the pages are laid out as a horizontal strip
					// centred on the display page, and hidden pages are moved to the invisible
					// list.
					page_mode_switch_animation.clearAllAnmiation();//clear anim actions
					if (LOG.ENABLE_DEBUG)log.error("### switchPageViewByMode mode onComplete SHOW_SINGLE_PAGE,begin decrease dockview layer");
					MainView.getInstance().getDockView().setLayerStatus(0);
					MainView.getInstance().getStatusBar().setLayerStatus(0);
					Page mCurrentPage = pageView.getDisplayPageInSingleMode();
					if (mCurrentPage != null) {
						if (LOG.ENABLE_DEBUG)log.error("mCurrentPage is not null, page index "
								+ mCurrentPage.pageIndex);
					}
					pageView.cleanEmptyPages(mCurrentPage);
					pageView.updatePageIndex();
					DatabaseUpdater.updateDatabase(DatabaseUpdater.Action.EVENT_REFRESH);

					if (LOG.ENABLE_DEBUG)log.error("page count : " + pageView.getPageList().size());

					if (LOG.ENABLE_DEBUG)
						log.info("DEBUG", "switchPageViewByMode mode name = "
								+ Constants.getModeName(Constants.sPageMode));

					LayoutProperty prop = Constants.mode(Constants.SINGLE_PAGE_MODE);
					Page display_page = mCurrentPage;
					ArrayList<Page> pageList = pageView.getPageList();

					// Horizontal pitch of the strip: one page plus both side margins. For example,
					// 30 + 600 + 30 = 660, so the page after the display page sits 660 to the
					// right.
					float x_delta = prop.page_view_margin_left + prop.page_width	+ prop.page_view_margin_right;

					float x = prop.page_view_margin_left + prop.page_width*0.5f;
					float y = prop.page_view_margin_top + Constants.status_bar_height + prop.page_height*0.5f;
					Vector2f pv = new Vector2f();
					GeomUtil.convertLeftTopPointToMidPointCoordinate(x, y, Constants.window_width, Constants.window_height, pv);
					x = pv.x;
					y = pv.y;

					ArrayList<Page> display_list = new ArrayList<Page>();
					for (int i = 0; i < pageList.size(); ++i) {
						Page p = pageList.get(i);
						// resume page scale
						if (!mZoomedPageList.contains(p))
							p.setScale(1f, 1f, 1f);

						// hide page title
						if (p != null && p.getTitleView() != null) {
							p.getTitleView().setVisibility(false);
						}

						// adjust page position
						pageView.adjustPageCellPositionAndScale(p, Constants.sPageMode, Constants.SINGLE_PAGE_MODE);
					}
					// Invisible pages are detached and collected. If the display page is one of
					// them, the last visible page before it replaces it; if there is none, the
					// first visible page after it is used instead.
					ArrayList<Page> invisiblePageList = new ArrayList<Page>();
					int display_index = pageList.indexOf(display_page);
					for (int i = 0; i < pageList.size(); ++i) {
						Page p = pageList.get(i);
						if (!p.isVisiblePage()) {
							if (display_index == i) {
								if (LOG.ENABLE_DEBUG)log.error("DEBUG", "display page is hidden");
								if (display_list.size() > 0){
									if (LOG.ENABLE_DEBUG)log.error("DEBUG", "display page is hidden, get pre-page");
									display_page = display_list.get(display_list.size()-1);
								}else {
									if (LOG.ENABLE_DEBUG)log.error("DEBUG", "set display page null");
									display_page = null;
								}
							}
							p.removeFromParent();
							p.setVisibility(true);	// clear scene node
								invisiblePageList.add(p);
						} else {
							if (display_page == null) {
								if (LOG.ENABLE_DEBUG)log.error("DEBUG", "there is a visible page, set display page is current page");
								display_page = p;
							}

							if (p.getParent() == null)
								pageView.getPageParentForTranslate().addChild(p);

							display_list.add(p);
						}
					}

					// At least one visible page must remain for single mode; otherwise this
					// throws.
					if(display_list.size() == 0){
						if (LOG.ENABLE_DEBUG)log.error("DEBUG", "display_list is empty !");
						throw new IllegalArgumentException("to single page mode, but display_list is empty !");
					}

					pageView.cleanInvisiblePageList();
					pageView.addToInvisiblePageList(invisiblePageList);

					// The list is re-read from pageView after the invisible list is rebuilt, and
					// the display index is looked up in the fresh list.
					display_list = pageView.getPageList();
					if (display_page == null) {
						if (LOG.ENABLE_DEBUG)log.error("DEBUG", "all page is hidden or locked, set display page index 0");
						display_index = 0;
					} else {
						display_index = display_list.indexOf(display_page);
						if (LOG.ENABLE_DEBUG)log.error("DEBUG", "set display page index to " + display_index);
					}
					if (LOG.ENABLE_DEBUG)log.error("DEBUG","getInvisiblePageList() size : "
							+ pageView.getInvisiblePageList().size());
					if (LOG.ENABLE_DEBUG)log.error("DEBUG","getPageList size            : "
							+ pageView.getPageList().size());
					if (LOG.ENABLE_DEBUG)log.error("DEBUG", "mZoomedPageList size ===> " + mZoomedPageList.size());
					// update visible page position
					int size = display_list.size();
					for (int i = 0; i < size; ++i) {
						Page p = display_list.get(i);
						// Page i is placed (i - display_index) pitches from the single-page centre
						// and then mapped into parent space through the inverse of the parent's
						// world transform. The page therefore lands at that window position
						// whatever the parent's offset.
						Vector3f pos = new Vector3f((i - display_index)*x_delta + x, y, 0);
						Vector3f posInParent = new Vector3f();
						Transform t = pageView.getPageParentForTranslate().getWorldTransform();
						Transform tinv = t.inverse();
						tinv.transformVector(pos, posInParent);
						p.setTranslate(posInParent.x, posInParent.y, 0);
						p.updateGeometricState();
					}
					pageView.forceUpdateGeometricState();

					DockView dv = MainView.getInstance().getDockView();
					// reset mode, dock cell bounding rect, page cell center point
					multiPageInOneScreenAlready = false;
					Constants.sPageMode = Constants.SINGLE_PAGE_MODE;
					dv.resetDockCellBoundingRect();
					Constants.updatePageCellCenterPoints(Constants.sPageMode);

					if (LOG.ENABLE_DEBUG)log.error("DEBUG", "SHOW_SINGLE_PAGE onComplete finish !");
					StatusManager.getInstance().setLauncherStatus(
					4,false);
					// Clearing the reference lets switchPageViewByMode accept the next switch.
					page_mode_switch_animation = null;
					pageView.updateScrollAnimationProgress(-1);
					if (display_page == null) {
						if (LOG.ENABLE_DEBUG)log.error("### all page are invisible,get mpagelist 0 page");
						pageView.resetPagesTranslate(pageView.getPageByIndex(0));
					} else {
						pageView.resetPagesTranslate(display_page);
					}

					if(Constants.sIsGaussianTheme){
						MainView.getInstance().clearExtraMesh();
						MainView.getInstance().getPageView().showOrHideGaussianBatchBackground(true);
					}

					// prefer a non-empty, fully visible page as the page to keep
					Page single = mCurrentPage;
					if(single == null || single.isEmpty() || single.getPageStatus() != 0){
						for (int i = 0; i < mZoomedPageList.size(); i++) {
						    Page p = mZoomedPageList.get(i);
						    if(p != null && !p.isEmpty() && p.getPageStatus() == 0 ){
						        single = p;
						    }
						}
					}
					// Runs before mZoomedPageList is cleared, because releasePagesWhenSingle reads
					// the list.
					releasePagesWhenSingle(single, mZoomedPageList);

					mZoomedPageList.clear();
					mNeedForceFinishPageSwitch = false;
					MainView.getInstance().unLockTouchEvent();
					MainView.getInstance().unLockHardKey();
				}
			});

			// Outside action 1, a GL view update is requested first and the start is then posted
			// as an Event.
			if(1==action){
				page_mode_switch_animation.start();
			}else{
				World.getInstance().updateGLView();
				new Event(100) {
                    public void run() {
                    	page_mode_switch_animation.start();
                    }
                }.send(0.0f);
			}
		} else {
			// Multi-page direction; nothing happens while a previous switch's timeline is still
			// set.
			if (page_mode_switch_animation == null) {
				page_mode_switch_animation = new AnimationTimeLine();

				List<Page> pList = pageView.getPageList();
				// Only the first read-only page is removed. The break also stops the for-each
				// right after the list is modified, which would otherwise throw
				// ConcurrentModificationException.
				for (Page p: pList) {
					if (p.readOnlyPage) {
						p.clear(true);
						pageView.getPageList().remove(p);
						pageView.getPageParentForTranslate().removeChild(p);
						break;
					}
				}
				// Hidden pages rejoin the page list so the grid includes them, and page indexes
				// are renumbered to match.
				pageView.mergeInvisiblePageToPageList();
				pageView.updatePageViewBV(Constants.MULTI_PAGE_MODE);
				pageView.updatePageIndex();

				ArrayList<Object> params = new ArrayList<Object>();
				params.add(page_mode_switch_animation);
				// SHOW_MULTI_PAGE reads the timeline at index 0 and the Integer target mode at
				// index 1.
				params.add(new Integer(Constants.MULTI_PAGE_MODE));
				handleAnimation(PAGE_VIEW_ANIMATION.SHOW_MULTI_PAGE, 0.28f, params);

				// hide AppText
				pageView.hideAppTextAndFlag(page_mode_switch_animation, 0.28f
						, 0.28f);
				MainView.getInstance().getDockView().
				handleAnimation(DockViewAnimation.DOCK_VIEW_ANIMATION.REDUCE_DOCK_VIEW_SIZE,
						0.28f, params);
				if (LOG.ENABLE_DEBUG)
				log.error("mSomethingIsFloat = true when about to switch page mode");
				StatusManager.getInstance().setLauncherStatus(
						4,true);
				page_mode_switch_animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onBegin() {
						if (LOG.ENABLE_DEBUG)log.error("### switchPageViewByMode mode onBegin SHOW_MULTI_PAGE,begin increase dockview layer");
						MainView.getInstance().getDockView().setLayerStatus(1);
						MainView.getInstance().getStatusBar().setLayerStatus(1);

						// pList is the page list captured at switch time; shadows hidden by a
						// single-page switch are shown again as the zoom-out begins.
						for (Page p: pList) {
							TitleView title = p.getTitleView();
							if(title != null && title.getBackShadow() != null){
								title.updateGaussianMeshName();
								title.getBackShadow().setVisibility(true);
								title.setNeedDisplay();
							}
						}

						if(Constants.sIsGaussianTheme){
							MainView.getInstance().getPageView().showOrHideGaussianBatchBackground(false);
						}
					}

					@Override
					public void onComplete() {

						page_mode_switch_animation.clearAllAnmiation();//clear  anim actions
						if (LOG.ENABLE_DEBUG)log.error("### switchPageViewByMode mode onComplete SHOW_MULTI_PAGE,begin decrease dockview layer");
						MainView.getInstance().getDockView().setLayerStatus(0);
						MainView.getInstance().getStatusBar().setLayerStatus(0);


						DockView dv = MainView.getInstance().getDockView();

						// update pagecell world translate
						pageView.forceUpdateGeometricState();
						// The geometric state is forced up to date first, so the cell world
						// positions recorded here reflect the final grid layout.
						MainView.getInstance().getAllCellsWorldTranslateMultiPageMode().clear();
						for (int i = 0; i < mZoomedPageList.size(); ++i) {
							Page p = mZoomedPageList.get(i);
							ArrayList<Cell> allcells = p.getAllPageCell();
							for (int j = 0; j < allcells.size(); ++j) {
								Vector3f worldPos = new Vector3f();
								Cell c = allcells.get(j);
								c.getWorldTranslate(worldPos);
								MainView.getInstance().getAllCellsWorldTranslateMultiPageMode().add(worldPos);
							}
						}

						Constants.sPageMode = Constants.MULTI_PAGE_MODE;
						//this statement is used to initOrReleaseScreen by pageIndex!
						int pageInScreen = 1;
						if (3 == Constants.sPageMode) {
							pageInScreen = 9;
						}
						if (2 == Constants.sPageMode || 5 == Constants.sPageMode) {
							pageInScreen = 4;
						}
						// SHOW_MULTI_PAGE adds a whole group to mZoomedPageList, which is why
						// get(0) is read here.
						pageView.initOrReleaseScreen(mZoomedPageList.get(0).pageIndex / pageInScreen, true);
						pageView.resetPagesTranslate(mZoomedPageList.get(0));
						mZoomedPageList.clear();

						// Set after sPageMode changes; the next switchPageViewByMode call goes to
						// single mode.
						multiPageInOneScreenAlready = true;
						pageView.updateScrollAnimationProgress(-1);

						dv.resetDockCellBoundingRect();
						Constants.updatePageCellCenterPoints(Constants.sPageMode);
						if (LOG.ENABLE_DEBUG)log.error("DEBUG", "SHOW_MULTI_PAGE onComplete finish !");
						if (LOG.ENABLE_DEBUG)
							log.error("mSomethingIsFloat = false when switch page mode complete");
						StatusManager.getInstance().setLauncherStatus(
								4,false);
						page_mode_switch_animation = null;
						mNeedForceFinishPageSwitch = false;
						MainView.getInstance().unLockTouchEvent();
						MainView.getInstance().unLockHardKey();
						if(Constants.sIsGaussianTheme){
							MainView.getInstance().clearExtraMesh();
						}
					}
				});
				World.getInstance().updateGLView();
				new Event(100) {
                    public void run() {
                    	page_mode_switch_animation.start();
                    }
                }.send(0.0f);

			} else {
				if (LOG.ENABLE_DEBUG)log.error("DEBUG", "to multi pages : page_mode_switch_animation is not null, so return");
			}
		}
	}

	private Vector2f getPageSizeByMode(int mode) {
		float page_width = Constants.mode(mode).page_width;
		float page_height = Constants.mode(mode).page_height;
		return new Vector2f(page_width, page_height);
	}

	/**
	 * Removes empty pages and then pads the list to a multiple of the group size. For example, 6
	 * pages in a 2x2 grid get 4 - 6%4 = 2 empty pages, giving 8, while 8 pages get none. Mode 1
	 * and unknown modes do nothing.
	 */
	private void alignmentPageByMode(int mode) {
		switch (mode) {
		case 1:
			break;
		case 2:
		case 5:
			pageView.cleanEmptyPages(null);

			int page_count = pageView.getPageList().size();
			int group_size = 4;
			int need_append_page_num =  group_size  - page_count%group_size;
			if (need_append_page_num != group_size)
				pageView.createEmptyPages(need_append_page_num);
			break;
		case 3:
			pageView.cleanEmptyPages(null);

			page_count = pageView.getPageList().size();
			group_size = 9;
			need_append_page_num =  group_size  - page_count%group_size;

			if (need_append_page_num != group_size)
				pageView.createEmptyPages(need_append_page_num);
			break;
		}
	}


	/**
	 * Only fills the given timeline with tweens and sets page state; the caller starts the
	 * timeline.
	 */
	public void handleAnimation(PAGE_VIEW_ANIMATION animation, float time, ArrayList<Object> params) {
		if (LOG.ENABLE_DEBUG)
			log.error("DEBUG", "handleAnimation [" + animation.name() + "]");

		switch (animation) {
		case SHOW_MULTI_PAGE: {
			if (multiPageInOneScreenAlready) {
				if (LOG.ENABLE_DEBUG)
					log.error("DEBUG", "handleAnimation SHOW_MULTI_PAGE break. multiPageInOneScreenAlready="+multiPageInOneScreenAlready);
				break;
			}
			if (params == null || params.size() == 0)
				break;

			// The Integer target mode at index 1 is read before the timeline at index 0 is
			// checked.
			int target_mode = (Integer) params.get(1);

			AnimationTimeLine time_line;
			try {
				time_line = (AnimationTimeLine) params.get(0);
			} catch (Exception e) {
				if (LOG.ENABLE_DEBUG)
					log.error("DEBUG", "params error, index 0 must be AnimationTimeLine object");
				break;
			}

			if (LOG.ENABLE_DEBUG)
				log.error("DEBUG", "SHOW_MULTI_PAGE begin");

			// Visible pages in the window are candidates, with page 0 as the fallback when there
			// are none. If several qualify, the one nearest the window centre is chosen among
			// those whose world x lies strictly inside the screen bounds.
			ArrayList<Page> pagesInWindow = pageView.getAllPagesInWindow();
			ArrayList<Page> display_pages = new ArrayList<Page>();
			for (Page page : pagesInWindow) {
				if (page.isVisiblePage()) {
					display_pages.add(page);
				}
			}
			if(display_pages.size() == 0){
				if (LOG.ENABLE_DEBUG)log.error("DEBUG","some error happened, getAllPagesInWindow() page list is empty !");
				display_pages.add(pageView.getPageList().get(0));
			}
			if (LOG.ENABLE_DEBUG)log.error("DEBUG", "display_pages size =======> " + display_pages.size());

			Page page = null;
			if (display_pages.size() == 1) {
				page = display_pages.get(0);
				pageView.setDisplayPageInSingleMode(page);
			}else {
				float distance = Integer.MAX_VALUE;
				Vector3f loc = new Vector3f();
				for (int i = 0; i < display_pages.size(); ++i) {
					Page p = display_pages.get(i);
					p.getWorldTranslate(loc);
					if (loc.x >= SCREEN_MAX_POS_X || loc.x <= SCREEN_MIN_POS_X) {
						continue;
					}
					float d = getDistance(loc, new Vector3f());
					if (page == null) {
						page = p;
						distance = d;
					}
					else {
						// Because of >=, ties go to the later page. With pages at x = -100 and x =
						// 100, the second is chosen.
						if (distance >= d) {
							page = p;
							distance = d;
						}
					}
				}

				if (page == null) {
					if (LOG.ENABLE_DEBUG)
						log.error("DEBUG", "some error happened, mCurrentPage is out of window !!!");
					pageView.setDisplayPageInSingleMode(display_pages.get(0));
				} else {
					pageView.setDisplayPageInSingleMode(page);
				}
			}

			if (LOG.ENABLE_DEBUG)
				log.error("DEBUG", "SHOW_MULTI_PAGE getAllPagesInWindow list size ==> " + display_pages.size());

			// Target modes 2 and 5 use the 2x2 slots; any other mode uses the 3x3 slots.
			int group_size = -1;
			Vector3f[] posList = null;
			int pageRow = 0, pageColumn = 0;		// 每组N个page
			if (target_mode == 2 || target_mode == 5) {
				group_size = 4;
				posList = mPagePosition4;
				pageRow = 2;
				pageColumn = 2;
			} else {
				group_size = 9;
				posList = mPagePosition9;
				pageRow = 3;
				pageColumn = 3;
			}

			// Padding happens before the group loop, so groups are full where the loop indexes
			// into the page list.
			alignmentPageByMode(target_mode);

			mBufferMode = target_mode;

			//debug
			Vector2f page_delta_size = getPageSizeByMode(Constants.sPageMode);

			Vector2f page_size = getPageSizeByMode(target_mode);
			Vector2f pageScale = Constants.pageSizeScale[target_mode];
			//here, the ratio of the width-height of page is 1
			float scalex = pageScale.x;
			float scaley = pageScale.x;

			// mBufferMode was just set to target_mode, so this test means target mode 2 or 5.
			if (target_mode == 2 || mBufferMode == 5) {
				mPageZoomScaleX4 = scalex;
				mPageZoomScaleY4 = scaley;
			}
			if (target_mode == 3) {
				mPageZoomScaleX9 = scalex;
				mPageZoomScaleY9 = scaley;
			}

			int page_list_size = pageView.getVisiblePageCount();
			// Integer division over the visible page count gives the number of groups. With 9
			// visible pages in a 2x2 grid there are 2 groups, so the ninth page is not placed by
			// the loop below.
			int group_count = page_list_size/group_size;


			Page mCurrentPage = pageView.getDisplayPageInSingleMode();

			// adjust icon size for multi page mode
			ArrayList<Page> allPage = pageView.getAllPages();
			for (Page p : allPage){
				if (p != null){
					p.adjustIconForMode(Constants.MULTI_PAGE_MODE);
				}
			}
			MainView.getInstance().getDockView().adjustIconForMode(Constants.MULTI_PAGE_MODE);

			ArrayList<Page> pageList = pageView.getPageList();

			if (mCurrentPage != null) {

				int current_page_index = pageList.indexOf(mCurrentPage);
				// For example, page index 5 with group size 4 falls in group 1.
				int current_group_index = current_page_index/group_size;

				LayoutProperty prop = Constants.mode(Constants.sPageMode);
				LayoutProperty propMultiPage = Constants.mode(Constants.MULTI_PAGE_MODE);

				int rowPageNum = 3;				// 一排几个page
				if (Constants.MULTI_PAGE_MODE == 2 || Constants.MULTI_PAGE_MODE == 5) {
					rowPageNum = 2;
				}

				if (LOG.ENABLE_DEBUG)
					log.error("DEBUG", "SHOW_MULTI_PAGE, current page mode ========> "
							+ Constants.getModeName(Constants.sPageMode));

				// Horizontal distance between neighbouring groups: both margins, rowPageNum pages
				// and the gaps between them. For a 2x2 grid with margins 20, width 200 and spacing
				// 10, that is 40 + 400 + 10 = 450.
				float pageSpanWidth = propMultiPage.page_view_margin_left
						+ propMultiPage.page_view_margin_right + (float)(propMultiPage.page_width*(rowPageNum)) + (float)((rowPageNum-1)*propMultiPage.page_spacing_h);
				float pageSpanHeight = prop.page_height + prop.page_view_margin_top
						+ prop.page_view_margin_bottom ;

				// in order to get the current activity group's world location

				ArrayList<Vector3f> to_list = new ArrayList<Vector3f>();
				ArrayList<Page> activity_group = new ArrayList<Page>();
				// Each slot position is mapped into parent space and shifted by whole group spans
				// relative to the current group. Pages of the current group are loaded, titled and
				// queued for tweens. Other groups jump straight to their final position and scale,
				// and only the groups just before and after keep their content. With current group
				// 2, groups 1 and 3 stay loaded and groups 0 and 4 are released.
				for (int i = 0; i < group_count; ++i) {	// each group scale and set posiztion
					for (int index = 0; index < group_size; ++index) {
						page = pageList.get(i*group_size+index);

						if (page.getParent() == null)
							pageView.getPageParentForTranslate().addChild(page);

                        // get the absolute position
                        Vector3f posInParent = new Vector3f();
                        Transform t = pageView.getPageParentForTranslate().getWorldTransform();
                        Transform tinv = t.inverse();
                        tinv.transformVector(posList[index], posInParent);
                        Vector3f pos = new Vector3f(posInParent.x + (-current_group_index+i)*pageSpanWidth,
                                posInParent.y, posInParent.z);

						if (i == current_group_index) {
							page.setVisibility(true);
							page.initPageContent();
							page.createAndShowPageTitle(false);
							activity_group.add(page);	// animation zoom activity_group

							// to_list is filled in the same order as activity_group, so index i of
							// one matches index i of the other.
							to_list.add(new Vector3f(pos.x, pos.y, 0));
						} else {
							page.setTranslate(pos.x, pos.y, 0);
							page.setScale(scalex, scaley, 1f);
							if ((i != current_group_index + 1) && (current_group_index == 0 || i != current_group_index - 1)) {
								page.setVisibility(false);
								page.releasePageContent();
							} else if (page.isPageContentInited()) { // add title for zoomed out page
								page.createAndShowPageTitle(true);
							}
						}

						// adjust pagecell pos&scale
						pageView.adjustPageCellPositionAndScale(page, Constants.sPageMode, target_mode);
					}
				}

				// Throws when the current page's group was not filled, for example when the page
				// lies beyond the last whole group.
				if (activity_group.size() < group_size) {
					if (LOG.ENABLE_DEBUG)
						log.error("DEBUG", "some error happened activity_group.size() < group_size. so break !!!");
					throw new RuntimeException("activity group size < group_size : " + activity_group.size());
				}

				// The current page's slot within its group is the pivot. In the 3x3 grid, slot 5
				// gives pivot row 1 and column 2, since rows and columns are equal in number.
				int quadrant = (int) current_page_index % group_size;
				ArrayList<Vector3f> from_list = new ArrayList<Vector3f>();

				// create from_list
				// pageRow pageColumn pageNum
				// 3           3           9
				// 2           2           4
				int pivotRow = (int) quadrant / pageRow;
				int pivotColumn = quadrant % pageColumn;
				// Start positions lay the group out at single-page size around the current page's
				// location. The current page therefore starts where it is, and each other slot
				// starts whole single-page spans away. Rows below the pivot get smaller y, and the
				// vertical span includes the grid title height divided by the scale.
				for (int i = 0; i < group_size; ++i) {
					int row = i / pageRow;
					int column = i % pageColumn;
					// generate pivot location
					float singlePageSpanWidth = prop.page_view_margin_left
							+ prop.page_view_margin_right + prop.page_width;
					float singlePageSpanHeight = prop.page_view_margin_top + prop.page_view_margin_bottom
							+ prop.page_height + Constants.mode(Constants.MULTI_PAGE_MODE).page_title_height/scaley;

					float y = 0;			// y
					if (mCurrentPage != null) {
						y = mCurrentPage.getLocation().y;
					}
					from_list.add(new Vector3f((column - pivotColumn)*singlePageSpanWidth, y
										- (row - pivotRow)*singlePageSpanHeight, 0));
				}

				// set activity_group's start point
				int i1 = activity_group.indexOf(mCurrentPage) / rowPageNum;
				// Each page gets a title animation with the timeline, page width, pivot slot and
				// mode. It also gets a move tween from its start position, mapped into parent
				// space, to its slot, and a scale tween from 1 to the grid scale. All of them are
				// placed at the same point of the timeline, so they run together.
				for (int i = 0; i < group_size; ++i) {
					page = activity_group.get(i);
					mZoomedPageList.add(page);	// add to resume page scale

					ArrayList<Object> list = new ArrayList<Object>();
					list.add(time_line);
					list.add(new Float(page_size.x));
					list.add(new Integer(quadrant));
					list.add(new Integer(target_mode));

					// show title and folder
					page.getAnimation().handleAnimation(PageAnimation.PAGE_ANIMATION.SHOW_PAGE_TITLE,
							0.28f, list);

					// calc pos offset
					Vector3f from = from_list.get(i);
					Vector3f to = to_list.get(i);
					Vector3f cur = page.getLocation();
					Vector3f posInParent = new Vector3f();
					Transform tinv = pageView.getPageParentForTranslate().getWorldTransform().inverse(); // to translate
					tinv.transformVector(from, posInParent);
					// move
					SceneNodeTweenAnimation move_anim = new SceneNodeTweenAnimation(page);
					move_anim.setDuration(time);
					move_anim.setEasingInOutType(14);
					move_anim.setFromTo(
							0,
							posInParent.x, posInParent.y, 0,
							to.x, to.y, 0);
					time_line.setAnimation(0, move_anim);

					// zoom out
					SceneNodeTweenAnimation scale_anim = new SceneNodeTweenAnimation(page);
					scale_anim.setDuration(time);
					scale_anim.setEasingInOutType(14);
					scale_anim.setPreserveNodeScale(false);	// 不保留 parent 对 node 的 scale.
					scale_anim.setFromTo(
							1,
							1f, 1f, 1f, // from
							scalex, scaley, 1f); // to
					time_line.setAnimation(0, scale_anim);
				}
				pageView.forceUpdateGeometricState();
			} else {
				if (LOG.ENABLE_DEBUG)
					log.error("DEBUG",
							"error !!! getCurrentPageInWindowForSinglePageMode return null, by size w ["
									+ Constants.window_width + "], h ["
									+ Constants.window_height + "]");
				throw new RuntimeException("current page in window is null");
			}

			break;
		}
		case SHOW_SINGLE_PAGE: {
			// This case only works from the multi-page state, which stays set until the
			// single-page onComplete.
			if (!multiPageInOneScreenAlready) {
				if (LOG.ENABLE_DEBUG)
					log.error("DEBUG", "handleAnimation SHOW_SINGLE_PAGE break. multiPageInOneScreenAlready="+multiPageInOneScreenAlready);
				break;
			}
			if (params == null || params.size() == 0)
				break;

			AnimationTimeLine time_line1;
			Page userSpecifiedPage = null;
			try{
				time_line1 = (AnimationTimeLine) params.get(0);
			}catch (Exception e){
				if (LOG.ENABLE_DEBUG)log.error("DEBUG", "params error, index 0 must be AnimationTimeLine object");
				break;
			}
			try{
				// The target page at index 1 is optional; when it is missing, the exception is
				// printed and null is used.
				userSpecifiedPage = (Page)params.get(1);
			}catch (Exception e){
				e.printStackTrace();
			}

			boolean showEmptyPage = false;
			try {
				// The showEmptyPage flag at index 2 is optional; when it is missing, false is
				// kept.
				showEmptyPage = (boolean) params.get(2);
			} catch (Exception e) {
				// do nothing
			}

			// adjust icon size for single page mode
			List<Page> pageList2 = pageView.getAllPages();
			for (Page p : pageList2) {
				if (p != null) {
					p.adjustIconForMode(Constants.SINGLE_PAGE_MODE);
				}
			}
			MainView.getInstance().getDockView().adjustIconForMode(Constants.SINGLE_PAGE_MODE);

			if (LOG.ENABLE_DEBUG)
				log.error("DEBUG", "SHOW_SINGLE_PAGE begin, userSpecifiedPage [" + userSpecifiedPage + "]");

			Page display_page = null;
			// A caller-supplied page always wins. Otherwise the current display page is used if it
			// is visible, has content and its world x is within the bounds inclusively. If not,
			// the lowest-indexed page strictly inside the bounds is taken; when the window holds
			// no pages, the case ends without adding tweens.
			if (userSpecifiedPage == null) {
				Page mCurrentPage = pageView.getDisplayPageInSingleMode();
				boolean findPageInWindow = true;
				if (mCurrentPage != null && mCurrentPage.isVisiblePage() && !mCurrentPage.isEmpty()) {
					Vector3f p_loc = new Vector3f();
					mCurrentPage.getWorldTranslate(p_loc);
					if (p_loc.x < SCREEN_MIN_POS_X || p_loc.x > SCREEN_MAX_POS_X) {
					} else {
						display_page = mCurrentPage;
						findPageInWindow = false;
					}
				}
				if (findPageInWindow) {
					ArrayList<Page > pages_in_window = pageView.getAllPagesInWindow();
					if (pages_in_window.size() <= 0) { // in this case, some error happened !
						if (LOG.ENABLE_DEBUG)log.error("DEBUG", "getAllPagesInWindow() return list size is 0 !!! in this case, some error happened !");
						break;
					}
					display_page = null;
					int prePageIndex = -1;
					Vector3f loc = new Vector3f();
					for (int i = 0; i < pages_in_window.size(); ++i) {
						Page p = pages_in_window.get(i);
						if (LOG.ENABLE_DEBUG)
							log.info("A140", "all pages in window, title [" + p.getTitleForDB() + "]");

						p.getWorldTranslate(loc);
						if (loc.x >= SCREEN_MAX_POS_X || loc.x <= SCREEN_MIN_POS_X) {
							continue;
						}
						if (display_page == null) {
							display_page = p;
							prePageIndex = p.pageIndex;
						} else {
							if(prePageIndex>p.pageIndex) {
								display_page = p;
								prePageIndex = p.pageIndex;
							}
						}
					}
				}
			} else {
				display_page = userSpecifiedPage;
			}

			// The chosen page is replaced when it is hidden, or when it is empty and empty pages
			// are not allowed. The first visible page with content in its own group of factor
			// pages is preferred. For example, with factor 4 and index 6, pages 4 to 7 are tried
			// first, then pages 3 down to 0, then pages from 8 on.
			if (display_page != null && (!display_page.isVisiblePage() || (!showEmptyPage && display_page.isEmpty())) ) {
				if (LOG.ENABLE_DEBUG)
					log.error("A140", "showEmptyPage = " + showEmptyPage + ", isEmpty = " + display_page.isEmpty());
				if (LOG.ENABLE_DEBUG)
					log.error("A140", "display_page.isVisiblePage = "+ display_page.isVisiblePage());
				//try current group
				int pageCount = pageView.getPageList().size();
				int pageIndex = display_page.pageIndex;
				int factor = pageView.getPageFactor();
				if (LOG.ENABLE_DEBUG)
					log.error("A140", "pageCount [" + pageCount + "], pageIndex [" + pageIndex + "]");

				Page tmpPage = null;
				int currGroupIndex = pageIndex / factor;
				boolean isGroupInvisible = false;
				// isGroupInvisible ends true only when the loop runs to the end without finding a
				// page.
				for (int i = 0; i < factor; i++) {
					int index = currGroupIndex * factor + i;
					Page p = pageView.getPageList().get(index);
					if (p.isVisiblePage() == true && !p.isEmpty()) {
						isGroupInvisible = false;
						tmpPage = p;
						break;
					}else{
						isGroupInvisible = true;
					}
				}
				//all invisible in this group
				if(isGroupInvisible){
					int endIndex = currGroupIndex * factor - 1;
					if (endIndex > 0) {
						// find pre pages
						for (int i = endIndex; i >= 0; i--) {
							Page p = pageView.getPageList().get(i);
							if (p.isVisiblePage() == true && !p.isEmpty()) {
								tmpPage = p;
								break;
							}
						}
					}
					int beginIndex = (currGroupIndex + 1) * factor;
					if (tmpPage ==null && beginIndex < pageCount) {
						// find next pages
						for (int i = beginIndex; i < pageCount; i++) {
							Page p = pageView.getPageList().get(i);
							if (p.isVisiblePage() == true && !p.isEmpty()) {
								tmpPage = p;
								break;
							}
						}
					}
					if (tmpPage == null) {
						if (LOG.ENABLE_DEBUG)
							log.error("DEBUG", "Oooooooooooopse! all page are invisible");
					}else{
						display_page = tmpPage;
					}

					// readonly/invis page should be removed from display & reset pagestate
					for (Page p : pageView.getPageList()) {
						if (p.isEmpty() || !p.isVisiblePage()) {
							p.setVisibility(false);
						}
					}
				}else{
					display_page = tmpPage;
				}
			}

			if (display_page != null) {
				int page_index = pageView.getPageList().indexOf(display_page);
				pageView.setDisplayPageInSingleMode(display_page);



				if (LOG.ENABLE_DEBUG)
					log.error("DEBUG", "SHOW_SINGLE_PAGE page_index = " + page_index);
				ArrayList<Vector3f> to_list = new ArrayList<Vector3f>();

				// The target layout is mode 4 when the current mode is 4 or 5, and mode 1
				// otherwise.
				int mode = 1;
				if (4 == Constants.sPageMode || 5 == Constants.sPageMode) {
					mode = 4;
				}

				LayoutProperty target_layout = Constants.mode(mode);

				float startx = .0f,starty = .0f;

					float pageWidth = target_layout.page_width
							+ target_layout.page_view_margin_left + target_layout.page_view_margin_right;

					float pageHeight = target_layout.page_height
							+ target_layout.page_view_margin_top + target_layout.page_view_margin_bottom;

				int current_group_index, pivotColumn, pivotRow, group_size, pageRow, pageColumn;
				float scalex, scaley;

				// Geometry comes from the mode stored by the last zoom-out. The zoom-in scale is
				// the inverse of the stored zoom factor, so 0.5 becomes 2.
				if (mBufferMode == 2 || mBufferMode == 5) {
					pageRow = 2;
					pageColumn = 2;

					group_size = 4;
					scalex = 1/mPageZoomScaleX4;
					scaley = 1/mPageZoomScaleY4;

					int quadrant = (int)page_index % group_size;
					current_group_index = page_index / group_size;
					pivotRow = quadrant / pageRow;
					pivotColumn = quadrant % pageColumn;
				} else if (mBufferMode == 3) {
					pageRow = 3;
					pageColumn = 3;

					group_size = 9;
					scalex = 1/mPageZoomScaleX9;
					scaley = 1/mPageZoomScaleY9;

					int quadrant = (int)page_index % group_size;
					current_group_index = page_index / group_size;
					pivotRow = quadrant / pageRow;
					pivotColumn = quadrant % pageColumn;
				} else {
					throw new RuntimeException("unkown buffer mode : " + mBufferMode);
				}

				// This is the single-page centre in left-top pixels. The pivot slot is sent there
				// and every other slot is sent whole page pitches away; the vertical pitch adds
				// the grid title height times the scale. In a 2x2 grid with pivot slot 1, slot 0
				// targets one page width to the left.
				starty = Constants.status_bar_height + target_layout.page_view_margin_top + .5f*target_layout.page_height;
				startx = target_layout.page_view_margin_left+ .5f*target_layout.page_width;

				Vector2f v = new Vector2f();
				for (int i = 0; i < group_size; ++i) {
					int row = i / pageRow;
					float x = startx + ((i % pageColumn - pivotColumn))*pageWidth;		// 求单个 page全路径
					float y = starty + ((row - pivotRow))*(Constants.mode(Constants.MULTI_PAGE_MODE).page_title_height* scaley + pageHeight);// 求单个 page全路径
					GeomUtil.convertLeftTopPointToMidPointCoordinate(x, y, Constants.window_width, Constants.window_height, v);
					x = v.x;
					y = v.y;
					to_list.add(new Vector3f(x, y, 0));
				}

				if (to_list.size() == 0) {
					if (LOG.ENABLE_DEBUG)
						log.error("DEBUG", "error ! SHOW_SINGLE_PAGE target location list is empty !!!");
					break;
				}

				if (group_size == 1) {
					if (LOG.ENABLE_DEBUG)
						log.error("DEBUG", "error !!! SHOW_SINGLE_PAGE page_mode_buffer == 1");
				}

				ArrayList<Page> pageList = pageView.getPageList();
				ArrayList<Page> activity_group = new ArrayList<Page>();
				// A page's group is its list position divided by the group size. Pages outside the
				// display page's group lose their title and content and are detached.
				for (int i = 0; i < pageList.size(); ++i) {
					Page page = pageList.get(i);

					int g = i/group_size;
					if (g == current_group_index) {
						activity_group.add(page);
					}
					else {	// clear the other group pages' title && folder
						page.removePageTitle();
						page.removeFromParent();
						page.releasePageContent();
					}
				}

				for (int i = 0; i < group_size; ++i) {
					// This assumes the display page's group holds a full group_size pages.
					Page page = activity_group.get(i);

					pageView.adjustPageCellPositionAndScale(page, Constants.sPageMode, Constants.SINGLE_PAGE_MODE);

					mZoomedPageList.add(page);

					page.initPageContent();
					page.setVisibility(true);

					// animation time line
					ArrayList<Object> list = new ArrayList<Object>();
					list.add(time_line1);
					page.getAnimation().handleAnimation(PageAnimation.PAGE_ANIMATION.HIDDEN_PAGE_TITLE,
							0.28f, list);

					Vector3f to = to_list.get(i);
					Vector3f posInParentTo = new Vector3f();
					Transform tinv = pageView.getPageParentForTranslate().getWorldTransform().inverse(); // to translate
					tinv.transformVector(to, posInParentTo);
					Vector3f from = page.getLocation();
					Vector3f posInParentFrom = new Vector3f();
					tinv.transformVector(from, posInParentFrom);
					// move
					SceneNodeTweenAnimation move_anim = new SceneNodeTweenAnimation(page);
					move_anim.setDuration(time);
					move_anim.setEasingInOutType(14);
					move_anim.setFromTo(
							0,
							from.x, from.y, 0, // from
							posInParentTo.x, posInParentTo.y, 0); // to
					time_line1.setAnimation(0, move_anim);

					// zoom in
					SceneNodeTweenAnimation scale_anim = new SceneNodeTweenAnimation(page);
					scale_anim.setDuration(time);
					scale_anim.setEasingInOutType(14);
					scale_anim.setFromTo(
							1,
							1f, 1f, 1f, // from
							scalex, scaley, 1f); // to
					time_line1.setAnimation(0, scale_anim);
				}
			} else {
				if (LOG.ENABLE_DEBUG)
					log.error("DEBUG", "error !!! SHOW_SINGLE_PAGE, mCurrentPage is null");
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * The given page is kept, together with the nearest non-null, status-0 page on each side of it
	 * in the list; every other listed page is hidden and released. When one side has no such page,
	 * pageView is searched past that end of the list and the page found is shown and loaded. If
	 * the page is not in the list, index 0 is used. For example, with [A,B,C,D] and page C, B and
	 * D stay and A is released.
	 */
	private void releasePagesWhenSingle(Page page, ArrayList<Page> zoomedPageList) {
		ArrayList<Page> removeList = new ArrayList<Page>();

		int indexInList = 0;
		for (int i = 0; i < zoomedPageList.size(); i++) {
			Page p = zoomedPageList.get(i);
			if (page.equals(p)) {
				indexInList = i;
				break;
			}
		}

		Page pre = null;
		for (int i = indexInList - 1; i >= 0; i--) { // check previous pages
			Page p = zoomedPageList.get(i);
			// Once pre is found, every page farther back goes to the release list; the same holds
			// for next on the other side.
			if (pre == null && p != null
					&& p.getPageStatus() == 0) {
				pre = p;
			} else {
				removeList.add(p);
			}
		}
		Page next = null;
		for (int i = indexInList + 1; i < zoomedPageList.size(); i++) { // check next pages
			Page p = zoomedPageList.get(i);
			if (next == null && p != null
					&& p.getPageStatus() == 0) {
				next = p;
			} else {
				removeList.add(p);
			}
		}

		// The search continues from just before the first listed page, so the list must not be
		// empty here.
		if (pre == null) {
			int preIndex = zoomedPageList.get(0).pageIndex - 1;
			pre = pageView.findPreviousVisiblePage(preIndex);
			if (pre != null) {
			    pre.setVisibility(true);
			    pre.initPageContent();
			}
		}
		if (next == null) {
			int nextIndex = zoomedPageList.get(zoomedPageList.size() - 1).pageIndex + 1;
			next = pageView.findNextVisiblePage(nextIndex);
			if (next != null) {
			    next.setVisibility(true);
			    next.initPageContent();
			}
		}
		for (Page p : removeList) {
		    p.setVisibility(false);
			p.releasePageContent();
		}
	}
}
