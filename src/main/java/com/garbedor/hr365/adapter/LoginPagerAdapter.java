/*
 * Pages two login forms in a ViewPager: position 0 is verification-code login and position 1 is
 * password login. Fragments are created lazily and cached in fields. instantiateItem updates those
 * fields from whatever the FragmentManager hands back, and destroyItem does nothing, so both pages
 * stay alive. changePhoneNo and login call the cached fragment for a position, so the matching
 * page must have been instantiated first.
 */
package com.garbedor.hr365.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.garbedor.hr365.ui.fragment.PwdLoginFragment;
import com.garbedor.hr365.ui.fragment.VerifyCodeLoginFragment;

public class LoginPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    VerifyCodeLoginFragment verifyCodeLoginFragment;
    PwdLoginFragment pwdLoginFragment;

    public LoginPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions other than 0 and 1 return null; getCount keeps the pager within those two.
        Fragment fragment = null;
        switch (position) {
            case 0:
                if (verifyCodeLoginFragment == null) {
                    verifyCodeLoginFragment = new VerifyCodeLoginFragment();
                }
                fragment = verifyCodeLoginFragment;
                break;
            case 1:
                if (pwdLoginFragment == null) {
                    pwdLoginFragment = new PwdLoginFragment();
                }
                fragment = pwdLoginFragment;
                break;
            default:
                break;

        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Any position other than 0 gets the password title.
        return position == 0 ? "验证码方式" : "密码方式";
    }

    @Override
    public int getCount() {
        return 2;
    }

    // Fragments are kept and never destroyed
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return a fragment that already exists in the FragmentManager instead
        // of calling getItem, for example after a restore. The cached fields are refreshed here so
        // the methods below reach the fragment that is actually shown.
        Object item = super.instantiateItem(container, position);
        if (item instanceof VerifyCodeLoginFragment) {
            verifyCodeLoginFragment = (VerifyCodeLoginFragment) item;
        } else if (item instanceof PwdLoginFragment) {
            pwdLoginFragment = (PwdLoginFragment) item;
        }
        return item;
    }


    /**
     * The position names the page that receives the number. For example, position 0 copies the
     * phone number typed on the password page into the verification-code page. Both fragments must
     * already exist.
     */
    public void changePhoneNo(int position) {
        if (position == 0) {
            verifyCodeLoginFragment.setPhoneNo(pwdLoginFragment.getPhoneNo());
        } else {
            pwdLoginFragment.setPhoneNo(verifyCodeLoginFragment.getPhoneNo());
        }
    }

    /**
     * Sends the login action to the form at the given page; any position other than 0 means the
     * password form.
     */
    public void login(int position) {
        if (position == 0) {
            verifyCodeLoginFragment.login();
        } else {
            pwdLoginFragment.login();
        }
    }
}
