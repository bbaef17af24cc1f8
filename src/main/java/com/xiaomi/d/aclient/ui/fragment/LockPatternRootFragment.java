/*
 * Hosts the pattern lock flow and picks which child page to show. When bindFragment runs,
 * go2PatternFragment checks whether a stored lock exists. If one does, it hides the title and
 * shows the unlock page on a transparent background; otherwise it shows the create page on white.
 * The chosen child replaces the content of the container in the view inflated by onCreateView.
 */
package com.xiaomi.d.aclient.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.d.aclient.R;
import com.xiaomi.d.aclient.app.BaseRootFragment;
import com.xiaomi.d.aclient.ui.widget.LockPatternUtils;

import java.util.List;

public class LockPatternRootFragment extends BaseRootFragment
{
    View view;

    LockPatternUnLockFragment unLockFragment;
    List<String> ids;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.lock_pattern_root, null);

        return view;
    }


    @Override
    protected void bindFragment(Bundle savedInstanceState)
    {
        go2PatternFragment();
    }


    /**
     * 根据是否存在锁 切换不同的图片解锁页面
     */
    private void go2PatternFragment()
    {
        if (LockPatternUtils.checkKeyExits(getActivity()))
        {
            getBasicTitle().setVisibility(View.GONE);
            setContentFragment(new LockPatternUnLockFragment());
            view.setBackgroundResource(R.color.transparent);
        }
        else
        {
            setContentFragment(LockPatternCreateFragment.newInstance());
            view.setBackgroundResource(R.color.white);
        }
    }


    protected void setContentFragment(Fragment fragment)
    {
        // commitAllowingStateLoss lets the swap go through even after state is saved, at the risk
        // of it being lost on restore.
        getFragmentManager().beginTransaction().replace(R.id.lock_pattern_root_Container, fragment, "BaseRootFragment").commitAllowingStateLoss();
    }
}
