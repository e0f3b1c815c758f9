/*
 * Shows the account screen: a top bar with a back button, a name label and a VIP image at the top,
 * and a list of menu icons below. Taps on the label, the VIP image or the first list row go
 * through openUserPage or openVipPage. Both check the login state in UserManager, then open the
 * account or VIP screen, or the registration screen. updateUserName fills the label from the
 * current user, once in initData and again on each UserEvent. All view lookups go through
 * findCachedView, which keeps found views in viewCache.
 */
package com.sp.tp.ys.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.sp.tp.ys.R;
import com.sp.tp.ys.ViewIds;
import com.sp.tp.ys.adapter.IconAdapter;
import com.sp.tp.ys.base.BaseActivity;
import com.sp.tp.ys.util.UserManager;
import com.sp.tp.ys.loginAndVip.model.User;
import com.sp.tp.ys.loginAndVip.model.UserEvent;
import com.sp.tp.ys.loginAndVip.ui.RegisterActivity;
import com.sp.tp.ys.loginAndVip.ui.UserActivity;
import com.sp.tp.ys.loginAndVip.ui.VipActivity;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.anko.internals.AnkoInternals;

public final class MineActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Maps view ids to the views already found; findCachedView creates it on first use.
     */
    private HashMap viewCache;

    /**
     * Static bridge called by the label's click listener and by the list's first row; it forwards
     * to openUserPage.
     */
    public static final void handlePersonalClick(MineActivity activity) {
        activity.openUserPage();
    }

    /**
     * Static bridge called by the VIP image listener; it forwards to openVipPage.
     */
    public static final void handleVipClick(MineActivity activity) {
        activity.openVipPage();
    }

    /**
     * A logged-in user goes to UserActivity; otherwise RegisterActivity opens with false as its
     * second argument, unlike the true passed from openVipPage.
     */
    private final void openUserPage() {
        UserManager manager = UserManager.getInstance();
        if (manager.isLogin()) {
            AnkoInternals.internalStartActivity(this, UserActivity.class, new Pair[0]);
        } else {
            RegisterActivity.launch(this, false);
        }
    }

    /**
     * Same login check as openUserPage, but the target is VipActivity and the registration
     * fallback gets true.
     */
    private final void openVipPage() {
        UserManager manager = UserManager.getInstance();
        if (manager.isLogin()) {
            AnkoInternals.internalStartActivity(this, VipActivity.class, new Pair[0]);
        } else {
            RegisterActivity.launch(this, true);
        }
    }

    /**
     * Reads the login state from UserManager fresh on each call, so it reflects any change since
     * initData; with no login the label gets a fixed prompt text instead of a name.
     */
    private final void updateUserName() {
        UserManager manager = UserManager.getInstance();
        if (manager.isLogin()) {
            UserManager manager2 = UserManager.getInstance();
            User user = manager2.getCurUser();
            TextView tv_personal;
            String str;
            // Login type "1" shows the username, any other type the nickname
            if (Intrinsics.areEqual("1", user.getLoginType())) {
                TextView tv_personal2 = (TextView) findCachedView(ViewIds.tv_personal);
                str = user.getUsername();
                tv_personal = tv_personal2;
            } else {
                TextView tv_personal3 = (TextView) findCachedView(ViewIds.tv_personal);
                str = user.getNickName();
                tv_personal = tv_personal3;
            }
            tv_personal.setText(str);
            return;
        }
        TextView tv_personal4 = (TextView) findCachedView(ViewIds.tv_personal);
        tv_personal4.setText("登录/注册");
    }

    @Override
    protected void initData() {
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).setTitle("我的");
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MineActivity.this.finish();
            }
        });
        // Registration comes before the first name update, so later UserEvent posts reach
        // doEventMessage and refresh the label.
        registerEventBus();
        updateUserName();
        ((TextView) findCachedView(ViewIds.tv_personal)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MineActivity.handlePersonalClick(MineActivity.this);
            }
        });
        ((ImageView) findCachedView(ViewIds.iv_vip)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MineActivity.handleVipClick(MineActivity.this);
            }
        });
        // Menu rows: personal, feedback, privacy policy, about us, user agreement
        IconAdapter adapter = new IconAdapter(CollectionsKt.mutableListOf(new Integer[]{R.mipmap.login_mine_personal, R.mipmap.icon_set_feedback, R.mipmap.icon_set_privacy_policy, R.mipmap.icon_set_about_us, R.mipmap.icon_set_user_agreement}));
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public final void onItemClick(BaseQuickAdapter<?, ?> baseAdapter, View view, int position) {
                // Positions follow the order of the icon list above, so reordering the icons means
                // changing these branches too; positions 2 and 4 open the same PrivacyActivity,
                // told apart by the 0 or 1 argument.
                if (position == 0) {
                    MineActivity.handlePersonalClick(MineActivity.this);
                } else if (position == 1) {
                    AnkoInternals.internalStartActivity(MineActivity.this, FeedbackActivity.class, new Pair[0]);
                } else if (position == 2) {
                    PrivacyActivity.launchPage(MineActivity.this, 0);
                } else if (position == 3) {
                    AnkoInternals.internalStartActivity(MineActivity.this, AboutUsActivity.class, new Pair[0]);
                } else if (position == 4) {
                    PrivacyActivity.launchPage(MineActivity.this, 1);
                }
            }
        });
        // The list shows one row per icon, stacked vertically by a LinearLayoutManager.
        RecyclerView recycler_mine = (RecyclerView) findCachedView(ViewIds.recycler_mine);
        recycler_mine.setLayoutManager(new LinearLayoutManager(this));
        RecyclerView recycler_mine2 = (RecyclerView) findCachedView(ViewIds.recycler_mine);
        recycler_mine2.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine;
    }

    /**
     * Required by View.OnClickListener; clicks on this screen are handled by the separate
     * listeners set in initData.
     */
    @Override
    public void onClick(View view) {
    }

    /**
     * Looks a view up once and serves later calls for the same id from viewCache, with the id
     * boxed to an Integer key. A lookup that finds nothing stores null, and the next call looks it
     * up again because get then returns null.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    /**
     * ThreadMode.MAIN makes the label update run on the UI thread, whatever thread posted the
     * UserEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void doEventMessage(UserEvent userEvent) {
        updateUserName();
    }
}
