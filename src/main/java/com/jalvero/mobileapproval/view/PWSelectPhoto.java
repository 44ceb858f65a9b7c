/*
 * Opens a bottom popup that offers two routes to an image: picking one from the gallery or
 * capturing one with the camera. Each request is launched from the fragment if one was given, and
 * otherwise from the Context cast to an Activity, so the result arrives in that component's
 * onActivityResult under PHOTO_PICKED_WITH_DATA or CAMERA_WITH_DATA. For a camera capture, the
 * target file name, path and Uri are kept in fields, which the caller can read afterwards through
 * the getters. initPhotoImg then puts a returned bitmap into the constructor's ImageView and tags
 * it "1".
 */
package com.jalvero.mobileapproval.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.fragment.BaseFragment;
import com.jalvero.mobileapproval.utils.GTConstants;
import com.jalvero.mobileapproval.utils.Utils;

import java.io.File;

/**
 * 选择照片弹窗：从相册选取或拍照
 */
public class PWSelectPhoto extends LinearLayout implements GTConstants,
        View.OnClickListener {

    private TextView tv_picture, tv_take_photo;
    private PopupWindow aPopuwindow;
    private String uploadFileName = "";
    private String filePath = "";
    private Context c;
    private View showView;
    private BaseFragment fra;
    private ImageView iv;
    private OKClick okClick;
    private Uri imgUri;// 本地照片URI

    public PWSelectPhoto(Context context,BaseFragment fra,ImageView iv) {
        super(context);
        this.c = context;
        this.iv=iv;
        this.fra=fra;
    }

    public void setOkClick(OKClick okClick) {
        this.okClick = okClick;
    }

    @Override
    public void onClick(View view) {
        // The camera needs external storage mounted. In both outcomes the popup is then dismissed.
        if (view == tv_take_photo) {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                if(fra==null)
                {
                    takePhoto();
                }else
                {
                    takePhotoF(fra);
                }
            } else {
                ToastCustom.toastShow(c, "没有SD卡!", Toast.LENGTH_SHORT);
            }
            if(this.aPopuwindow!=null)
            {
                this.aPopuwindow.dismiss();
            }
        } else if (view == tv_picture) {
            // Any exception, such as no installed app answering ACTION_PICK, is reported with a
            // toast instead of propagating.
            try {
                Intent getImage = new Intent(Intent.ACTION_PICK);
                getImage.setType("image/*");
                if(fra==null)
                {
                    ((Activity) c).startActivityForResult(getImage, PHOTO_PICKED_WITH_DATA);
                }else
                {
                    fra.startActivityForResult(getImage, PHOTO_PICKED_WITH_DATA);
                }
            } catch (Exception e) {
                ToastCustom.toastShow(c, "找不到手机相册!", Toast.LENGTH_SHORT);
            }
            if(this.aPopuwindow!=null)
            {
                this.aPopuwindow.dismiss();
            }
        }
    }

    /**
     * Each call inflates a new view and builds a new window, replacing aPopuwindow, so the cancel
     * button and the item handlers dismiss whichever window was created last.
     */
    public void ShowPop(View v) {
        LayoutInflater inflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        showView = inflater.inflate(R.layout.pw_select_photo, null);
        tv_picture = (TextView) showView.findViewById(R.id.tv_picture);
        tv_picture.setOnClickListener(this);
        tv_take_photo = (TextView) showView.findViewById(R.id.tv_take_photo);
        tv_take_photo.setOnClickListener(this);
        TextView btn_cancle = (TextView) showView.findViewById(R.id.tv_cancle);

        btn_cancle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                aPopuwindow.dismiss();
            }
        });
        aPopuwindow = new PopupWindow(showView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        aPopuwindow.setAnimationStyle(R.style.popwin_anim_style);// 设置PopupWindow弹出窗体动画效果
        aPopuwindow.setFocusable(true);
        aPopuwindow.setOutsideTouchable(false);
        aPopuwindow.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.prompt_popupwindow_bg));
        aPopuwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        aPopuwindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    /**
     * The photo is written to DCIM/camera under the external storage root, named by the current
     * millisecond time. For example, a capture started at millisecond 123 targets camera/123.jpg.
     * The directory is created first if it is missing.
     */
    public void takePhoto() {

        Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
        String pathString = Environment.getExternalStorageDirectory()
                .getAbsolutePath()
                + File.separator
                + "DCIM"
                + File.separator
                + "camera";
        File dir = new File(pathString);
        if (!dir.exists()) {
            dir.mkdirs();

        }
        // The name, path and Uri fields change only when this check passes; otherwise they keep
        // their earlier values.
        if (Utils.checkSDCard()) {
            uploadFileName = System.currentTimeMillis() + ".jpg";
            File tmpFile = new File(pathString, uploadFileName);
            filePath=pathString + "/" + uploadFileName;
            Uri originalUri = Uri.fromFile(tmpFile);// 获取文件的Uri
            imgUri=originalUri;
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, originalUri);// 更改系统默认存储路径
            ((Activity) c).startActivityForResult(getImageByCamera, CAMERA_WITH_DATA);
        } else {
            ToastCustom.toastShow(c, "没有SD卡!", Toast.LENGTH_SHORT);
        }
    }
    /**
     * Identical to takePhoto except that the intent is started from the given fragment, so the
     * fragment's onActivityResult receives CAMERA_WITH_DATA.
     */
    public void takePhotoF(BaseFragment f) {

        Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
        String pathString = Environment.getExternalStorageDirectory()
                .getAbsolutePath()
                + File.separator
                + "DCIM"
                + File.separator
                + "camera";
        File dir = new File(pathString);
        if (!dir.exists()) {
            dir.mkdirs();

        }
        if (Utils.checkSDCard()) {
            uploadFileName = System.currentTimeMillis() + ".jpg";
            File tmpFile = new File(pathString, uploadFileName);
            filePath=pathString + "/" + uploadFileName;
            Uri originalUri = Uri.fromFile(tmpFile);// 获取文件的Uri

            imgUri=originalUri;
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, originalUri);// 更改系统默认存储路径
            f.startActivityForResult(getImageByCamera, CAMERA_WITH_DATA);
        } else {
            ToastCustom.toastShow(c, "没有SD卡!", Toast.LENGTH_SHORT);
        }
    }

    /**
     * The getters return the values from the last capture that was prepared. Before any capture,
     * the two strings are empty and the Uri is null.
     */
    public String getFileName() {
        return uploadFileName;
    }
    public String getFilePath() {
        return filePath;
    }
    public Uri getImgUri() {
        return imgUri;
    }
    /**
     * This acts on the image passed in, not on the constructor's ImageView, resetting it to the
     * launcher icon with tag "0".
     */
    public void initCommentImage(ImageView img) {
        img.setTag("0");
        img.setImageResource(R.mipmap.ic_launcher);
    }
    @SuppressWarnings("deprecation")
    public void initPhotoImg(Bitmap img, String url) {
        // A null bitmap leaves the ImageView and its tag unchanged.
        if (img == null) {
            return;
        }
        iv.setTag("1");
        iv.setImageBitmap(img);
    }


    public interface OKClick {
        void okClick(String data, int type);
    }
}
