// Stand-in for the support library v7 ActionBar (com.android.support:appcompat-v7), which no
// registry serves: hands every call on to the framework's android.app.ActionBar and its tabs.
package android.support.v7.app;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentTransaction;

/**
 * Unlike appcompat, where ActionBar is abstract and the activity supplies its implementation, this
 * stub is a concrete class. It is built only from a framework bar passed to its package-private
 * constructor.
 */
public class ActionBar {

    final android.app.ActionBar frameworkBar;

    ActionBar(android.app.ActionBar frameworkBar) {
        this.frameworkBar = frameworkBar;
    }

    public void setNavigationMode(int mode) {
        frameworkBar.setNavigationMode(mode);
    }

    public void setDisplayShowCustomEnabled(boolean showCustom) {
        frameworkBar.setDisplayShowCustomEnabled(showCustom);
    }

    public void setCustomView(int resId) {
        frameworkBar.setCustomView(resId);
    }

    public void setDisplayShowTitleEnabled(boolean showTitle) {
        frameworkBar.setDisplayShowTitleEnabled(showTitle);
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        frameworkBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setHomeAsUpIndicator(Drawable indicator) {
        frameworkBar.setHomeAsUpIndicator(indicator);
    }

    public void setBackgroundDrawable(Drawable drawable) {
        frameworkBar.setBackgroundDrawable(drawable);
    }

    public void setSelectedNavigationItem(int position) {
        frameworkBar.setSelectedNavigationItem(position);
    }

    public Tab newTab() {
        return new Tab(frameworkBar.newTab());
    }

    public void addTab(Tab tab) {
        frameworkBar.addTab(tab.frameworkTab);
    }

    /**
     * A tab of the framework action bar.
     */
    public static class Tab {

        final android.app.ActionBar.Tab frameworkTab;

        Tab(android.app.ActionBar.Tab frameworkTab) {
            this.frameworkTab = frameworkTab;
        }

        public int getPosition() {
            return frameworkTab.getPosition();
        }

        public Tab setText(CharSequence text) {
            frameworkTab.setText(text);
            return this;
        }

        /**
         * The framework tab's callbacks reach the listener with this tab. The transaction is
         * always null: the callers here do not use it.
         */
        public Tab setTabListener(final TabListener listener) {
            frameworkTab.setTabListener(new android.app.ActionBar.TabListener() {
                @Override
                public void onTabSelected(android.app.ActionBar.Tab tab, android.app.FragmentTransaction ft) {
                    listener.onTabSelected(Tab.this, null);
                }

                @Override
                public void onTabUnselected(android.app.ActionBar.Tab tab, android.app.FragmentTransaction ft) {
                    listener.onTabUnselected(Tab.this, null);
                }

                @Override
                public void onTabReselected(android.app.ActionBar.Tab tab, android.app.FragmentTransaction ft) {
                    listener.onTabReselected(Tab.this, null);
                }
            });
            return this;
        }
    }

    public interface TabListener {

        void onTabSelected(Tab tab, FragmentTransaction ft);

        void onTabUnselected(Tab tab, FragmentTransaction ft);

        void onTabReselected(Tab tab, FragmentTransaction ft);
    }
}
