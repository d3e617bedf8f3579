/*
 * Receives the results of one cloud-save request chain and reports them to script through
 * JsbBridge. The constructor flag fixes the mode for the archive list result. Upload mode updates
 * or creates main_record from AppActivity.savePath, and download mode fetches that archive's data.
 * The same instance is passed to the follow-up call, so its created, updated and data callbacks
 * finish the chain, and errors from any step go to script as ShowTips.
 */
package com.cocos.game;

import android.util.Log;

import com.cocos.lib.JsbBridge;
import com.taptap.sdk.cloudsave.ArchiveData;
import com.taptap.sdk.cloudsave.ArchiveMetadata;
import com.taptap.sdk.cloudsave.TapTapCloudSave;
import com.taptap.sdk.cloudsave.internal.TapCloudSaveRequestCallback;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class CloudSaveCallback implements TapCloudSaveRequestCallback
{
    /**
     * A copy of the latest archive list, replaced on each list result.
     */
    public List<ArchiveData> dataList = new ArrayList<>();
    public boolean nextUpload = false;

    public CloudSaveCallback(boolean isUpload)
    {
        nextUpload = isUpload;
    }

    @Override
    public void onArchiveCreated(ArchiveData data)
    {
        JsbBridge.sendToScript("ShowTips","云文档上传成功！");
    }

    @Override
    public void onArchiveDeleted(ArchiveData data)
    {

    }

    @Override
    public void onArchiveUpdated(ArchiveData data)
    {
        JsbBridge.sendToScript("ShowTips","云文档上传成功！");
    }

    @Override
    public void onArchiveListResult(List<ArchiveData> archives)
    {
        dataList.clear();
        dataList.addAll(archives);

        Boolean hasMainRecord = false;

        ArchiveData mainRecordData = null;

        // A later archive named main_record replaces an earlier one, so with duplicates the last
        // in list order wins. An empty list leaves hasMainRecord false, so upload creates a new
        // archive and download only shows a tip.
        for(int i = 0;i<dataList.size();i++)
        {
            var data = dataList.get(i);
            if(data.getName().equals("main_record"))
            {
                hasMainRecord = true;
                mainRecordData = data;
            }
        }

        if(nextUpload == true)
        {
            if (hasMainRecord)
            {
                // The update keeps the existing archive's uuid, so repeated uploads replace one
                // archive instead of adding more.
                TapTapCloudSave.updateArchive(mainRecordData.getUuid(),
                    new ArchiveMetadata.Builder()
                            .setName("main_record")
                            .setSummary("[道友请出山]存档")
                            .setPlaytime(0)
                            .build()
                    ,AppActivity.savePath,null,this);
            }
            else
            {
                TapTapCloudSave.createArchive(new ArchiveMetadata.Builder()
                            .setName("main_record")
                            .setSummary("[道友请出山]存档")
                            .setPlaytime(0)
                            .build()
                    ,AppActivity.savePath,null,this);
            }
        }
        else
        {
            if ( hasMainRecord == false)
            {
                JsbBridge.sendToScript("ShowTips","没找到存档，请先上传~");
                return;
            }

            // Uses the matched archive's uuid and file id; the bytes come back in
            // onArchiveDataResult on this same instance.
            TapTapCloudSave.getArchiveData( mainRecordData.getUuid(), mainRecordData.getFileId(),this);
        }
    }

    @Override
    public void onArchiveDataResult(byte[] bytes)
    {
        // The bytes are decoded as UTF-8, logged, and sent whole to script as CloudDownload;
        // CloudUpload wrote them with the same charset.
        try {
            String dataStr = new String(bytes, "UTF-8"); // 将字节数组转换为字符串
            Log.e("TTW_Download", "onArchiveDataResult: " + dataStr);
            JsbBridge.sendToScript("CloudDownload",dataStr);
        } catch (UnsupportedEncodingException e) {
            JsbBridge.sendToScript("ShowTips","存档数据出错！！");
        }
    }

    @Override
    public void onArchiveCoverResult(byte[] bytes)
    {

    }

    @Override
    public void onRequestError(int code, String message)
    {
        // The SDK message is shown as it is, and the error code is dropped.
        JsbBridge.sendToScript("ShowTips",message);
    }
}
