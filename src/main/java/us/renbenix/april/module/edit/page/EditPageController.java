/*
 * Runs the bottom-menu and toolbar logic of a photo edit page: initViews finds the views, attaches
 * listeners and hides hook buttons whose menus no subclass supplies. Button taps, table edit-mode
 * changes and drags all feed into onMenuClick, onEditModeChanged and onDragComplete. These swap
 * between the normal and focus menu bars and keep currentMenu, selectedMenuItem and
 * lastMenuTrigger in step. Back, toolbar and background taps close keyboard, menu and table
 * editing in layers, and the toolbar action composes the table into an EditSession to share.
 * Subclasses supply menus through the create*Menu hooks and the empty lifecycle methods.
 */
package us.renbenix.april.module.edit.page;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.appbase.screen.ScreenParams;
import us.renbenix.april.appbase.geometry.RtlUtils;
import us.renbenix.april.appbase.geometry.ViewAnimations;
import us.renbenix.april.appbase.widget.AdsorbHorizontalScrollView;
import us.renbenix.april.appbase.widget.TipToast;
import us.renbenix.april.module.R;
import us.renbenix.april.module.edit.EditSession;
import us.renbenix.april.module.edit.tips.EditTips;
import us.renbenix.april.module.edit.view.EditView;
import us.renbenix.april.module.jigsaw.JigsawFactory;
import us.renbenix.april.module.jigsaw.JigsawMenu;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.data.item.WatermarkTextItemData;
import us.renbenix.april.module.jigsaw.keyboard.JigsawKeyboardController;
import us.renbenix.april.module.jigsaw.menu.BackgroundTextureMenu;
import us.renbenix.april.module.jigsaw.menu.FilterMenu;
import us.renbenix.april.module.jigsaw.menu.FrameMenu;
import us.renbenix.april.module.jigsaw.menu.ModalMenu;
import us.renbenix.april.module.jigsaw.menu.ReplaceMenu;
import us.renbenix.april.module.jigsaw.tableview.JigsawEditTableView;
import us.renbenix.april.module.jigsaw.tableview.JigsawSpliceTableView;
import us.renbenix.april.module.jigsaw.tableview.JigsawTouchTableView;
import us.renbenix.april.module.poster.PosterEditData;
import us.renbenix.april.module.rate.RateManager;
import us.renbenix.april.module.util.AnimationHelper;
import us.renbenix.april.module.util.BitmapComposer;
import us.renbenix.april.module.view.keyboard.ColorKeyboardView;
import us.renbenix.april.module.view.keyboard.FontAlignColorKeyboardView;
import us.renbenix.april.module.view.keyboard.FontColorKeyboardView;
import us.renbenix.april.module.view.keyboard.FontKeyboardView;
import us.renbenix.edit.sdk.core.PGEditCoreAPI;

public class EditPageController implements JigsawTouchTableView.OnEditModeListener, JigsawTouchTableView.OnDragListener {

    protected JigsawKeyboardController keyboardController;

    protected PGEditCoreAPI editCoreApi;
    protected RelativeLayout rootLayout;
    private View selectedFilterView;
    protected FrameLayout bottomMenuLayout;
    protected RelativeLayout menuScrollerLayout;
    //专门用来显示移动的图片
    protected ImageView moveImageView;
    private FontColorKeyboardView fontColorKeyboard;
    private FontKeyboardView fontKeyboard;
    private ColorKeyboardView colorKeyboard;

    private FontAlignColorKeyboardView fontAlignColorKeyboard;

    protected View selectedMenuItem;
    protected JigsawEditTableView editTableView;
    private View slideView;
    protected Toolbar toolbar;
    protected View focusMask;
    protected View bottomMenuMask;
    //默认菜单
    protected AdsorbHorizontalScrollView normalMenuView;
    protected ViewGroup focusMenuView;
    protected View metroView;

    protected View layoutView;
    protected View frameView;
    //保存上一次触发菜单的view
    private View lastMenuTrigger;
    //当前正在显示的菜单
    protected JigsawMenu currentMenu;
    //提示信息
    protected TipToast dragToast;
    protected TipToast selectToast;
    //点击背景区域退出编辑
    private View bgClickView;
    //菜单切换时淡出的动画
    private Animation menuFadeOutAnimation;
    //菜单切换时淡入的动画
    private Animation menuFadeInAnimation;
    protected View posterView;
    protected View stickView;
    protected View backgroundView;
    protected View textView;
    protected View spliceTextView;
    protected View recommendView;
    protected View backView;
    protected Context appContext;
    protected Handler handler;
    protected EditView editView;

    /**
     * new Handler() binds to the calling thread's Looper, so the controller must be built on a
     * thread that has one, normally the UI thread.
     */
    public EditPageController(EditView editView) {
        appContext = editView.getContext();
        this.editView = editView;
        handler = new Handler();
    }

    /**
     * createFilterMenu passes this value into every FilterMenu, so set it before the first filter
     * menu opens.
     */
    public void setEditCoreApi(PGEditCoreAPI editCoreApi) {
        this.editCoreApi = editCoreApi;
    }

    /**
     * Must run before any other method that touches views; every view field stays null until here.
     * The hierarchy listener goes on bottomMenuLayout before any menu can be added to it, and
     * onLoadData runs before the visibility and keyboard setup that follow.
     */
    public void initViews(View rootView, ScreenParams params) {
        this.rootLayout = (RelativeLayout) rootView;
        selectedFilterView = AppEnvironment.findView(rootLayout, R.id.all_filter);
        //顶部工具栏
        toolbar = AppEnvironment.findView(rootLayout, R.id.edit_toolbar);
        slideView = AppEnvironment.findView(rootLayout, R.id.edit_slide);
        focusMask = AppEnvironment.findView(rootLayout, R.id.focus_mask);
        editTableView = AppEnvironment.findView(rootLayout, R.id.free_edit_table);
        bottomMenuLayout = AppEnvironment.findView(rootLayout, R.id.bottom_menu_layout);
        bottomMenuLayout.setOnHierarchyChangeListener(menuSwapListener);
        menuScrollerLayout = AppEnvironment.findView(rootLayout, R.id.menu_scroller_viewgroup);
        moveImageView = AppEnvironment.findView(rootLayout, R.id.move_image_view);

        //键盘
        fontColorKeyboard = AppEnvironment.findView(rootLayout, R.id.keyboard_fck);
        fontKeyboard = AppEnvironment.findView(rootLayout, R.id.keyboard_fk);
        colorKeyboard = AppEnvironment.findView(rootLayout, R.id.keyboard_ck);
        fontAlignColorKeyboard = AppEnvironment.findView(rootLayout, R.id.keyboard_style);
        //底部菜单
        normalMenuView = AppEnvironment.findView(rootLayout, R.id.normal_menu);
        bottomMenuMask = AppEnvironment.findView(rootLayout, R.id.bottom_menu_mask);
        normalMenuView.setOnAdsorbClickListener(adsorbClickListener);
        focusMenuView = AppEnvironment.findView(rootLayout, R.id.focus_menu);
        setAdsorbListener(adsorbClickListener);
        //提示信息
        dragToast = TipToast.create(rootLayout, R.id.edit_toast_drag);
        selectToast = TipToast.create(rootLayout, R.id.edit_toast_select);
        bgClickView = AppEnvironment.findView(rootLayout, R.id.edit_bg_click);
        bgClickView.setOnClickListener(bgClickListener);
        metroView = AppEnvironment.findView(rootLayout, R.id.metro);
        layoutView = AppEnvironment.findView(rootLayout, R.id.layout);
        frameView = AppEnvironment.findView(rootLayout, R.id.frame);
        posterView = AppEnvironment.findView(rootLayout, R.id.poster);
        stickView = AppEnvironment.findView(rootLayout, R.id.stick);
        backgroundView = AppEnvironment.findView(rootLayout, R.id.background);
        textView = AppEnvironment.findView(rootLayout, R.id.text);
        spliceTextView = AppEnvironment.findView(rootLayout, R.id.splice_text);
        recommendView = AppEnvironment.findView(rootLayout, R.id.recommend);
        backView = AppEnvironment.findView(rootLayout, R.id.back);
        onLoadData(params);
        hideTextIfNeeded(params);
        hideButtonsWithoutMenus();
        initTableKeyboard();
        toolbar.inflateMenu(R.menu.edit_menu);
        toolbar.setNavigationOnClickListener(navigationClickListener);
        toolbar.setOnMenuItemClickListener(menuItemClickListener);
    }

    public void onLoadData(ScreenParams params) {

    }


    public void onEnterAnimator(Animator.AnimatorListener listener) {
    }

    public void onShow() {
    }

    public void onExitAnimator(Animator.AnimatorListener listener) {
    }

    public void onHide() {
    }

    /**
     * RTL 环境下隐藏文字菜单
     */
    protected void hideTextIfNeeded(ScreenParams params) {
        // The params argument is not read here; only the layout direction decides.
        if (RtlUtils.isRtlLayout()) {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * A hook button shows only in an editor whose controller gives its create*Menu.
     */
    private void hideButtonsWithoutMenus() {
        // Both arrays are matched by index, so a button and its hook name must stay at the same
        // position; a renamed hook that no longer matches silently hides its button.
        View[] buttons = {metroView, layoutView, posterView, stickView, spliceTextView, recommendView};
        String[] hooks = {"createMetroMenu", "createLayoutMenu", "createPosterMenu", "createStickMenu",
                "createSpliceTextMenu", "createRecommendMenu"};
        for (int i = 0; i < hooks.length; i++) {
            if (!givesMenu(hooks[i])) {
                buttons[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Walks from the runtime class up through its superclasses and stops before
     * EditPageController, so the base class's null-returning stubs never count. getDeclaredMethod
     * finds an override of any visibility but only with no parameters. Example: if B extends A
     * extends EditPageController and only A declares createLayoutMenu, B is checked first and
     * misses, A matches, and the result is true. A plain EditPageController never enters the loop,
     * so all six buttons are hidden.
     */
    private boolean givesMenu(String hook) {
        for (Class<?> type = getClass(); type != EditPageController.class; type = type.getSuperclass()) {
            try {
                type.getDeclaredMethod(hook);
                return true;
            } catch (NoSuchMethodException e) {
                // not given at this level
            }
        }
        return false;
    }

    /**
     * Registers this controller as both scroll and table listener, which is how onEditModeChanged,
     * onDrag and onDragComplete get called.
     */
    protected void initTableKeyboard() {
        editTableView.setOnScrollerListener(this);
        editTableView.addTableListener(this);

        keyboardController = new JigsawKeyboardController();
        keyboardController.setKeyboards(fontColorKeyboard,
                fontKeyboard,
                colorKeyboard,
                fontAlignColorKeyboard
        );
        //跟键盘有关的操作都由table内部处理
        editTableView.setKeyboardView(keyboardController);
    }

    public void showKeyboard() {
        keyboardController.showKeyboard();
    }

    public void hideKeyboard() {
        keyboardController.hideKeyboard();
    }

    //创建默认菜单
    protected View createDefaultMenu() {
        return null;
    }

    /**
     * The first time, this falls back to createDefaultMenu; after that it reopens whichever button
     * last set lastMenuTrigger, so returning to the normal bar restores the menu the user had. The
     * view is handed straight to onMenuClick, which reads its id, so it must not be null.
     */
    public View getCurrentMenuView() {
        View defaultView;
        if (lastMenuTrigger == null) {
            defaultView = createDefaultMenu();
        } else {
            defaultView = lastMenuTrigger;
        }
        onMenuClick(defaultView);
        return defaultView;
    }

    /**
     * The bottom container shows one menu at a time: a menu added there takes the place of the
     * others.
     */
    private final ViewGroup.OnHierarchyChangeListener menuSwapListener = new ViewGroup.OnHierarchyChangeListener() {
        @Override
        public void onChildViewAdded(View parent, View child) {
            // Iterates from the last index down so removals do not shift the indexes still to
            // visit. Example: children [A, B] then C added gives [A, B, C]; i=2 skips C, i=1
            // removes B, i=0 removes A, leaving [C]. The removals fire onChildViewRemoved, which
            // does nothing, so there is no recursion.
            for (int i = bottomMenuLayout.getChildCount() - 1; i >= 0; i--) {
                if (bottomMenuLayout.getChildAt(i) != child) {
                    bottomMenuLayout.removeViewAt(i);
                }
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    };

    private AdsorbHorizontalScrollView.AdsorbClickListener adsorbClickListener = new AdsorbHorizontalScrollView.AdsorbClickListener() {
        @Override
        public void onAdsorbClick(View newFocusView) {
            onMenuClick(newFocusView);
        }
    };

    private void setAdsorbListener(AdsorbHorizontalScrollView.AdsorbClickListener adsorbClickListener) {
        // The scroller lives inside the focus bar, so listener changes here affect only that bar;
        // passing null stops it reacting while hidden.
        AdsorbHorizontalScrollView focusScrollerView = (AdsorbHorizontalScrollView) focusMenuView.findViewById(R.id.scroller);
        focusScrollerView.setOnAdsorbClickListener(adsorbClickListener);
    }

    public View getFilterView() {
        // Looks the button up on each call and runs it through onMenuClick, so calling this opens
        // a filter menu as a side effect; ReplaceMenu's done callback relies on this.
        View filterButton = rootLayout.findViewById(R.id.filter);
        onMenuClick(filterButton);
        return filterButton;
    }

    public void showRootAnimation(Animation.AnimationListener listener) {
        ViewAnimations.showRoot(appContext, rootLayout).setAnimationListener(listener);
    }

    public void hideRootAnimation(Animation.AnimationListener listener) {
        ViewAnimations.hideRoot(appContext, rootLayout).setAnimationListener(listener);
    }

    /**
     * Collapse, expand, hide and show each animate slideView and menuScrollerLayout together; only
     * the slide animation reports to the listener.
     */
    public void hideMenuBars() {
        ViewAnimations.hide(appContext, slideView);
        ViewAnimations.hide(appContext, menuScrollerLayout);
    }

    public void showMenuBars(Animation.AnimationListener listener) {
        ViewAnimations.show(appContext, menuScrollerLayout);
        ViewAnimations.show(appContext, slideView).setAnimationListener(listener);
    }

    public void collapseMenuBars() {
        ViewAnimations.collapse(appContext, slideView);
        ViewAnimations.collapse(appContext, menuScrollerLayout);
    }

    public void expandMenuBars(Animation.AnimationListener listener) {
        ViewAnimations.expand(appContext, menuScrollerLayout);
        ViewAnimations.expand(appContext, slideView).setAnimationListener(listener);
    }

    /**
     * Ids are handled in three passes: action, selection, then showing the menu. filter_menu and
     * back return early and touch no state. Rotation, mirror, turn and text act on the table only,
     * so currentMenu and the selected button stay as they were.
     */
    public void onMenuClick(View menuItem) {
        if (menuItem.getId() == R.id.filter_menu) {
            editTableView.showFilterMenu();
            return;
        }
        if (menuItem.getId() == R.id.back) {
            closeMenusOrTable(true);
            return;
        }
        // An open background menu is hidden when any other button is tapped; the text button
        // leaves it open.
        if (currentMenu != null) {
            if (currentMenu instanceof BackgroundTextureMenu && menuItem.getId() != R.id.text) {
                currentMenu.hide();
            }
        }
        if (R.id.frame == menuItem.getId()) {
            currentMenu = createFrameMenu();
            // Only the buttons that set lastMenuTrigger are reopened later by getCurrentMenuView;
            // filter and replace do not set it.
            lastMenuTrigger = menuItem;
        } else if (R.id.filter == menuItem.getId()) {
            // forceUpdate is true unless a filter menu is already current. Example: tapping filter
            // while the frame menu is open passes true; tapping it again passes false.
            currentMenu = createFilterMenu(!(currentMenu instanceof FilterMenu));
        } else if (R.id.rotation == menuItem.getId()) {
            editTableView.rotate();
        } else if (R.id.mirror == menuItem.getId()) {
            editTableView.mirror();
        } else if (R.id.turn == menuItem.getId()) {
            editTableView.turn();
        } else if (R.id.replace == menuItem.getId()) {
            //如果在滤镜选中状态，先禁用
            if (currentMenu instanceof FilterMenu) {
                ((FilterMenu) currentMenu).disableFocus();
            }
            // When the replacement finishes, the filter menu is reopened through getFilterView,
            // which replaces this ReplaceMenu as currentMenu.
            currentMenu = new ReplaceMenu(editView).withListener(new ReplaceMenu.OnReplaceListener() {
                @Override
                public void onReplaceDone() {
                    getFilterView();
                }
            });
        } else if (R.id.layout == menuItem.getId()) {
            currentMenu = createLayoutMenu();
            lastMenuTrigger = menuItem;
        } else if (R.id.text == menuItem.getId()) {
            addWatermarkText();
        } else if (R.id.metro == menuItem.getId()) {
            currentMenu = createMetroMenu();
            lastMenuTrigger = menuItem;
        } else if (R.id.background == menuItem.getId()) {
            currentMenu = new BackgroundTextureMenu(appContext, bottomMenuLayout,
                    menuScrollerLayout,
                    getMenuParent(),
                    editTableView,
                    bottomMenuMask);
            lastMenuTrigger = menuItem;
        } else if (R.id.poster == menuItem.getId()) {
            currentMenu = createPosterMenu();
            lastMenuTrigger = menuItem;
        } else if (R.id.splice_text == menuItem.getId()) {
            currentMenu = createSpliceTextMenu();
            lastMenuTrigger = menuItem;
        } else if(R.id.stick == menuItem.getId()){
            currentMenu = createStickMenu();
            lastMenuTrigger = menuItem;
        } else if(R.id.recommend == menuItem.getId()){
            currentMenu = createRecommendMenu();
            lastMenuTrigger = menuItem;
        }

        //先处理选中状态
        if (R.id.filter == menuItem.getId() || R.id.frame == menuItem.getId() ||
                R.id.layout == menuItem.getId() || R.id.metro == menuItem.getId() ||
                R.id.background == menuItem.getId() || R.id.poster == menuItem.getId() ||
                R.id.stick == menuItem.getId() || R.id.splice_text == menuItem.getId() ||
                R.id.recommend == menuItem.getId()) {
            // Only one button is marked selected at a time; the previous one is cleared first.
            // Replace is not in this list, so it leaves the previous button selected.
            if (selectedMenuItem != null) {
                selectedMenuItem.setSelected(false);
            }
            menuItem.setSelected(true);
            selectedMenuItem = menuItem;
        }

        if (R.id.frame == menuItem.getId() || R.id.filter == menuItem.getId() || R.id.replace == menuItem.getId()
                || R.id.layout == menuItem.getId() || R.id.metro == menuItem.getId()
                || R.id.background == menuItem.getId() || R.id.poster == menuItem.getId()
                || R.id.stick == menuItem.getId() || R.id.splice_text == menuItem.getId()
                || R.id.recommend == menuItem.getId()) {
            // A hook that returns null still moves the selection to its button but shows nothing
            // and leaves the toolbar title alone.
            if (currentMenu == null) {
                return;
            }

            int titleRes = currentMenu.getTitleRes();
            // -1 means the menu has no title, and the toolbar keeps whatever title it had.
            if (titleRes != - 1) {
                toolbar.setTitle(titleRes);
            }
            currentMenu.show();
        }
    }

    /**
     * Menus are attached to whichever bar is on screen: the normal bar when visible, otherwise the
     * focus bar.
     */
    protected ViewGroup getMenuParent() {
        if (normalMenuView.getVisibility() == View.VISIBLE) {
            return normalMenuView;
        }
        return focusMenuView;
    }

    protected JigsawMenu createFilterMenu(boolean forceUpdate) {
        return new FilterMenu(editCoreApi, appContext, bottomMenuLayout,
                menuScrollerLayout, focusMenuView,
                editTableView, bottomMenuMask, handler, selectedFilterView,
                focusMask, forceUpdate);
    }

    protected JigsawMenu createFrameMenu() {
        return new FrameMenu(appContext, bottomMenuLayout, editTableView);
    }

    protected JigsawMenu createMetroMenu() {
        return null;
    }

    protected JigsawMenu createLayoutMenu() {
        return null;
    }

    protected JigsawMenu createPosterMenu() {
        return null;
    }
    protected JigsawMenu createSpliceTextMenu(){ return null;}

    protected JigsawMenu createStickMenu(){return null;}

    protected JigsawMenu createRecommendMenu(){return null;}


    public void addWatermarkText() {
        // The current watermark count and, only when the touch table is a splice table, that table
        // are passed to the factory; for any other table type null is passed.
        WatermarkTextItemData watermarkTextItemData =
                JigsawFactory.createWatermarkText(appContext,
                        editTableView.getJigsawTouchTableView().getWaterMarkView().getWaterMark().getCount(),
                        editTableView.getJigsawTouchTableView() instanceof JigsawSpliceTableView ?
                                ((JigsawSpliceTableView) editTableView.getJigsawTouchTableView()) : null
                );
        editTableView.getJigsawTouchTableView().addWatermarkText(watermarkTextItemData);

    }

    /**
     * edit=true is the table entering edit mode, false is leaving it. Each tip is finished for
     * good once its complete tag is non-null.
     */
    private void updateToastVisibility(boolean edit) {
        if (edit) {
            //只有一张照片时无拖动提示
            List<JigsawData.JigsawItemData> jigsawItemDataList = editTableView.getJigsawTouchTableView().getJigsawData().getJigsawItemDataList();
            // A null or one-item list counts as single, which suppresses the drag tip.
            boolean isNotSingle = jigsawItemDataList != null && jigsawItemDataList.size() > 1;
            boolean canShowDrag = dragToast.canShow();
            //是否已经结束拖动提示过程
            boolean isDragOver = dragToast.getCompleteTag() != null;
            //拖动提示是否已可见
            boolean isDragVisible = dragToast.getVisibility() == View.VISIBLE;
            if (canShowDrag && !isDragOver && !isDragVisible && isNotSingle
                    && dragToast.getVisibility() != View.VISIBLE) {
                Animation inAnimation = AnimationUtils.loadAnimation(appContext, R.anim.fade_in);
                dragToast.startAnimation(inAnimation);
                dragToast.setVisibility(View.VISIBLE);
            }
            //选中提示可见时结束选中提示过程
            if (selectToast.canShow() && selectToast.getVisibility() == View.VISIBLE) {
                EditTips.setSelectDone(appContext, true);
                Animation outAnimation = AnimationUtils.loadAnimation(appContext, R.anim.fade_out);
                // Setting the tag stops the select tip from being shown again by the else branch
                // below.
                selectToast.setCompleteTag("COMPLETE_CLICK");
                selectToast.startAnimation(outAnimation);
                selectToast.setVisibility(View.INVISIBLE);
            }
        } else {
            boolean canShowSelect = selectToast.canShow();
            //是否已经结束选中提示过程
            boolean isSelectOver = selectToast.getCompleteTag() != null;
            //选中提示是否已可见
            boolean isSelectVisible = (selectToast.getVisibility() == View.VISIBLE);
            if (canShowSelect && !isSelectOver && !isSelectVisible) {
                Animation inAnimation = AnimationUtils.loadAnimation(appContext, R.anim.fade_in);
                selectToast.startAnimation(inAnimation);
                selectToast.setVisibility(View.VISIBLE);
            }
            //拖动提示可见时隐藏
            if (dragToast.canShow() && dragToast.getVisibility() == View.VISIBLE) {
                // The drag tip is only hidden here, with no tag set, so it can reappear on the
                // next edit until a drag completes.
                Animation outAnimation = AnimationUtils.loadAnimation(appContext, R.anim.fade_out);
                dragToast.startAnimation(outAnimation);
                dragToast.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onEditModeChanged(boolean edit) {
        updateToastVisibility(edit);
        if (edit || currentMenu == null || !(currentMenu instanceof ModalMenu)) {
            // Entering edit with a filter menu open keeps that menu and refreshes it, applying a
            // pending filter, instead of dismissing it; every other case dismisses the top menu.
            if (edit && currentMenu instanceof FilterMenu) {
                final FilterMenu filterMenu = (FilterMenu) currentMenu;
                filterMenu.refreshFocus();
                if (filterMenu.hasPendingFilter()) {
                    filterMenu.applyPendingFilter();
                }
            } else {
                dismissTopMenu();
            }
            if (edit) {
                // getFilterView opens the filter menu through onMenuClick before the focus bar is
                // revealed, and the scroller is then centred on the filter button.
                View filterView = getFilterView();
                //需要手动重新设置下选中
                setAdsorbListener(adsorbClickListener);
                AdsorbHorizontalScrollView scrollView = (AdsorbHorizontalScrollView) focusMenuView.findViewById(R.id.scroller);
                scrollView.scrollToCenter(filterView);
                // The bars are swapped only when the focus bar is not already showing. Running
                // animations are cancelled first so a stale fade cannot act on a bar after its
                // visibility changes.
                if (focusMenuView.getVisibility() != View.VISIBLE) {
                    if (menuFadeOutAnimation != null) {
                        menuFadeOutAnimation.cancel();
                    }
                    if (menuFadeInAnimation != null) {
                        menuFadeInAnimation.cancel();
                    }
                    setAdsorbListener(adsorbClickListener);
                    focusMenuView.setVisibility(View.VISIBLE);
                    menuFadeInAnimation = AnimationHelper.fadeSlideInHalfRight(appContext, focusMenuView, null);
                    if (normalMenuView.getVisibility() != View.INVISIBLE) {
                        normalMenuView.setVisibility(View.INVISIBLE);
                        // The hidden normal bar loses its click listener so it stops opening menus
                        // while the focus bar is in use.
                        normalMenuView.setOnAdsorbClickListener(null);
                        menuFadeOutAnimation = AnimationHelper.fadeOut(appContext, normalMenuView, null);
                    }
                    bottomMenuMask.setVisibility(View.GONE);
                }
            } else {
                //切换到默认显示菜单
                if (menuFadeOutAnimation != null) {
                    menuFadeOutAnimation.cancel();
                }
                if (menuFadeInAnimation != null) {
                    menuFadeInAnimation.cancel();
                }
                // The reverse swap: the normal bar gets its listener back and becomes visible, and
                // the focus bar is hidden and detached. getCurrentMenuView then reopens the last
                // triggered menu and the bar is scrolled to centre it.
                normalMenuView.setOnAdsorbClickListener(adsorbClickListener);
                normalMenuView.setVisibility(View.VISIBLE);
                menuFadeInAnimation = AnimationHelper.fadeSlideInHalfRight(appContext, normalMenuView, null);
                focusMenuView.setVisibility(View.INVISIBLE);
                setAdsorbListener(null);
                menuFadeOutAnimation = AnimationHelper.fadeOut(appContext, focusMenuView, null);
                View defaultView = getCurrentMenuView();
                normalMenuView.scrollToCenter(defaultView);
                bottomMenuMask.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDrag(float dragX, float dragY) {

    }

    //拖动完成后结束拖动提示
    @Override
    public void onDragComplete() {
        // The tag makes only the first completed drag record the tip as done and fade it; later
        // drags do nothing here.
        if (dragToast.getCompleteTag() == null) {
            EditTips.setDragDone(appContext, true);
            Animation outAnimation = AnimationUtils.loadAnimation(appContext, R.anim.fade_out);
            dragToast.startAnimation(outAnimation);
            dragToast.setVisibility(View.INVISIBLE);
            dragToast.setCompleteTag("COMPLETE_DRAG");
        }
    }

    public void onPosterSelected(PosterEditData posterData) {
    }

    /**
     * Returns true only when a visible menu was closed. A hidden menu is still hidden again, but
     * that counts as nothing closed.
     */
    protected boolean dismissTopMenu() {
        if (currentMenu == null || currentMenu.isHidden()) {
            if (currentMenu != null) {
                currentMenu.hide();
            }
            return false;
        } else {
            // A cancelled replace reopens the filter menu, which then stays shown.
            JigsawMenu closing = currentMenu;
            if (currentMenu instanceof ReplaceMenu) {
                ((ReplaceMenu) currentMenu).cancel();
            }
            closing.hide();
            return true;
        }
    }

    public boolean closeMenus() {
        return closeMenusOrTable(true);
    }

    /**
     * With parentDismiss true, each call closes only the top layer, in the order keyboard, menu,
     * table edit mode, and returns true once one was closed. Example: keyboard showing, so the
     * keyboard is dismissed and true is returned with menu and editing untouched. With false, all
     * three layers are closed in one call and the result is always false.
     */
    public boolean closeMenusOrTable(boolean parentDismiss) {
        if (keyboardController.isKeyboardShowing()) {
            keyboardController.dismissKeyboard();
            if (parentDismiss) {
                return true;
            }
        }
        boolean closedAny = dismissTopMenu();
        if (closedAny && parentDismiss) {
            return true;
        }
        if (editTableView.isEditing()) {
            editTableView.getJigsawTouchTableView().exitEdit(true);
            // Exiting edit returns parentDismiss, so only a layered close reports that it handled
            // the event.
            return parentDismiss;
        }
        return false;
    }

    private View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onNavigateBack();
        }
    };

    private Toolbar.OnMenuItemClickListener menuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Every toolbar item leads to the same apply-and-share action, whatever item was
            // tapped.
            onMenuItemApply();
            return false;
        }
    };

    private View.OnClickListener bgClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the background leaves table edit mode, which in turn reaches
            // onEditModeChanged with false.
            editTableView.getJigsawTouchTableView().exitEdit(true);
        }
    };

    private void shareEdit() {
        // Nothing happens unless the edit view allows sharing. The session carries the tables, the
        // composed bitmap and the core API under the key "key_edit_to_share", and the rate
        // reminder is deferred only after share is called.
        if (editView.canShare()) {
            JigsawTouchTableView touchTableView = editTableView.getJigsawTouchTableView();
            EditSession editShareData = newEditShareData();
            editShareData.setTouchTableView(touchTableView);
            editShareData.setEditTableView(editTableView);
            editShareData.setComposedData(BitmapComposer.compose(touchTableView));
            editShareData.setEditCoreApi(editCoreApi);
            ScreenParams screenParams = new ScreenParams();
            screenParams.put("key_edit_to_share", editShareData);
            editView.share(screenParams);
            RateManager.getInstance().remindLater();
        }
    }

    /**
     * Subclasses override this to supply their own EditSession type; shareEdit fills in the fields
     * common to all.
     */
    protected EditSession newEditShareData() {
        return new EditSession();
    }

    protected void onMenuItemApply() {
        // Leaving edit mode and releasing watermark focus run before shareEdit, so the bitmap is
        // composed from the table after editing has ended.
        editTableView.getJigsawTouchTableView().exitEdit(true);
        editTableView.getJigsawTouchTableView().getWaterMarkView().releaseFocus();
        shareEdit();
    }

    protected void onNavigateBack() {
        // Passing false closes keyboard, menu and edit mode all at once before goBack, rather than
        // one layer per press.
        closeMenusOrTable(false);
        editView.goBack();
    }
}
