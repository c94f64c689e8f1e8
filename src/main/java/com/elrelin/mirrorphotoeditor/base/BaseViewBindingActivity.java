/*
 * Sets the content view from a binding the subclass builds; onCreate calls this first, so binding
 * exists before onSetup.
 */
package com.elrelin.mirrorphotoeditor.base;

import androidx.viewbinding.ViewBinding;

public abstract class BaseViewBindingActivity<T extends ViewBinding> extends BaseActivity {

    public T binding;

    public abstract T createBinding();

    @Override
    public void inflateLayout() {
        binding = createBinding();
        setContentView(binding.getRoot());
    }
}
