/*
 * Turns a picker request into an Intent for PickerMediaActivity, and turns that activity's reply
 * back into a result object. createIntent stores the parameter's request code in a field, and
 * parseResult puts that code on the result it builds, so the two calls share state. parseResult
 * reports 1001 unless createIntent ran first on the same instance with a non-null parameter.
 */
package com.sp.tp.ys.view;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sp.tp.ys.activity.PickerMediaActivity;
import com.sp.tp.ys.entity.PickerMediaParameter;
import com.sp.tp.ys.entity.PickerMediaResutl;

import java.util.ArrayList;

/**
 * 拾取图片的回调类
 */

public class PickerMediaContract extends ActivityResultContract<PickerMediaParameter, PickerMediaResutl> {

    private int requestCode = 1001;

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, PickerMediaParameter parameter) {
        Intent intent = new Intent(context, PickerMediaActivity.class);
        if(parameter != null) {
            requestCode = parameter.getRequestCode();
            intent.putExtra("PickerMediaOptions", parameter);
            intent.putExtra("PickerMedia",parameter.getPickerData());
        }

        return intent;
    }

    @Override
    public PickerMediaResutl parseResult(int resultCode, @Nullable Intent intent) {
       PickerMediaResutl resutl = new PickerMediaResutl(requestCode);
        // Only result code 1000 with non-null data can carry media; any other reply gives a result
        // holding just the request code, and an empty list is not added either.
        if (resultCode == 1000 && intent != null) {
                ArrayList selectedMediaList = intent.getParcelableArrayListExtra("PickerMediaOptions");

                if(selectedMediaList != null && selectedMediaList.size() > 0) {
                    resutl.addData(selectedMediaList);
                }
        }

        return resutl;
    }
}
