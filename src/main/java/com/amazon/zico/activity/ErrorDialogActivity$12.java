package com.amazon.zico.activity;

import com.amazon.zico.model.DocumentsError;

/* Switch map for DocumentsError ordinals */
class ErrorDialogActivity$12
{
    /**
     * The array is sized by the enum when the class loads. Each listed ordinal maps to case
     * numbers 1 to 9; constants not listed keep 0, which matches no case.
     */
    static final int[] $SwitchMap$com$amazon$zico$model$DocumentsError = new int[DocumentsError.values().length];

    static 
    {
        // Each assignment has its own catch. A constant missing from DocumentsError at run time
        // then leaves only its slot at 0 instead of failing the class load.
        try
        {
            $SwitchMap$com$amazon$zico$model$DocumentsError[DocumentsError.AccountError.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$amazon$zico$model$DocumentsError[DocumentsError.CloudDriveUnavailable.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$amazon$zico$model$DocumentsError[DocumentsError.ObjectDownloadLimitReached.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$amazon$zico$model$DocumentsError[DocumentsError.ObjectDownloadRecycled.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$amazon$zico$model$DocumentsError[DocumentsError.StorageError.ordinal()] = 5;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$amazon$zico$model$DocumentsError[DocumentsError.Unknown.ordinal()] = 6;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$amazon$zico$model$DocumentsError[DocumentsError.StorageFull.ordinal()] = 7;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$amazon$zico$model$DocumentsError[DocumentsError.NetworkUnavailable.ordinal()] = 8;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            $SwitchMap$com$amazon$zico$model$DocumentsError[DocumentsError.ObjectDownloadOverWanLimit.ordinal()] = 9;
        }
        catch (NoSuchFieldError e) { }
    }
}
