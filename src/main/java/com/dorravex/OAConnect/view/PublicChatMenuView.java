/*
 * Bottom menu bar for a public-account chat: the keyboard button only calls the close listener,
 * and setData rebuilds one item per top-level menu model. Each item shows the menu name, shows a
 * flag when the model has child menus, and hands the model and the tapped view to the title
 * listener, which decides what happens next.
 */
package com.dorravex.OAConnect.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.publicAccountMenuModel;

import java.util.List;

/**
 * 公众号聊天底部菜单：左侧按钮切回输入框，其余为一级菜单（有子菜单的带标记）。
 */
public class PublicChatMenuView extends LinearLayout {

    private LinearLayout menuContainer;
    private MenuCloseListener menuCloseListener;
    private MenuTitleListener menuTitleListener;

    public interface MenuCloseListener {
        void onMenuClose();
    }

    public interface MenuTitleListener {
        void onMenuTitle(publicAccountMenuModel model, View v);
    }

    public PublicChatMenuView(Context context) {
        this(context, null);
    }

    public PublicChatMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attached directly to this view, so the findViewById calls below search the inflated
        // layout.
        LayoutInflater.from(context).inflate(R.layout.public_chat_menu_view, this, true);
        menuContainer = (LinearLayout) findViewById(R.id.public_menu_container);
        findViewById(R.id.public_menu_keyboard).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuCloseListener != null) {
                    menuCloseListener.onMenuClose();
                }
            }
        });
    }

    public void setMenuCloseListener(MenuCloseListener listener) {
        this.menuCloseListener = listener;
    }

    public void setMenuTitleListener(MenuTitleListener listener) {
        this.menuTitleListener = listener;
    }

    public void setData(List<publicAccountMenuModel> menus) {
        // Clears earlier items so a repeated setData replaces the menu instead of appending to it.
        menuContainer.removeAllViews();
        for (final publicAccountMenuModel model : menus) {
            // Inflated with the container as parent but not attached, so its layout params fit the
            // container before addView.
            View item = LayoutInflater.from(getContext()).inflate(R.layout.public_chat_menu_item, menuContainer, false);
            TextView title = (TextView) item.findViewById(R.id.public_menu_item_title);
            ImageView flag = (ImageView) item.findViewById(R.id.public_menu_item_flag);
            title.setText(model.getmenu_name());
            // getChildMenu must return a list; an empty one hides the flag.
            flag.setVisibility(model.getChildMenu().size() > 0 ? View.VISIBLE : View.GONE);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so one set after setData still receives
                    // taps.
                    if (menuTitleListener != null) {
                        menuTitleListener.onMenuTitle(model, v);
                    }
                }
            });
            menuContainer.addView(item);
        }
    }
}
