/*
 * Shows the user's personal info screen and lets the user change the avatar or log out. initView
 * wires the toolbar and click listeners, then asks the presenter for the account and the avatar.
 * Changing the avatar is a chain of steps. The user picks an entry from a bottom sheet, and a
 * runtime permission is requested. RxPhotoTool then opens the gallery or the camera.
 * onActivityResult sends the returned image to cropping, and the cropped URI goes to the presenter
 * to be turned into a bitmap. showError, getVerCodeOverTimes and toSmsVer are public hooks that
 * show a toast, show a limit dialog and start code verification for a password reset.
 */
package com.lansatra.simbox.view.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle

import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.presenter.PersonalInfoPresenter
import com.lansatra.simbox.util.DialogUtil
import com.lansatra.simbox.util.PermissionManager
import com.lansatra.simbox.util.PhoneRomUtil
import com.lansatra.simbox.util.RxPhotoTool
import com.lansatra.simbox.util.StatusBarUtil
import com.lansatra.simbox.util.ToastUtils
import com.lansatra.simbox.widget.ListBottomSheetDialog

import kotlinx.android.synthetic.main.activity_personal_info.*

class PersonalInfoActivity : BaseMvpActivity<PersonalInfoActivity, PersonalInfoPresenter>() {

    override fun getPresenterClass() = PersonalInfoPresenter::class.java

    override fun tellMeLayout() = R.layout.activity_personal_info

    override fun initView(savedInstanceState: Bundle?) {
        if (!(PhoneRomUtil.isCoolpadMaxPhone() && Build.VERSION.SDK_INT == 22)) {
            //炬派MAX 手机状态栏恢复成原来的白色
            StatusBarUtil.StatusBarLightMode(this)
        }
        mToolBar.showLeftImage(R.mipmap.back) {
            onBackPressed()
        }
        mToolBar.setTitle(R.string.personal_info_title)
        llHead.setOnClickListener {
            selectPic()
        }
        logout.setOnClickListener {
            // mPresenter.logout runs only when the user confirms the dialog.
            DialogUtil.createConfirmDialog(this@PersonalInfoActivity, "", getString(R.string.logout_tip), null, object : DialogUtil.OnClickYesListener {
                override fun onClickYes() {
                    mPresenter?.logout()
                }

            }, true, true)
        }

        mPresenter?.getAccount()
        mPresenter?.getHeader()
    }

    // Built once on the first selectPic call and reused afterwards, so the imagecategory list is
    // read into it only once.
    var mListBottomSheetDialog: ListBottomSheetDialog? = null

    private fun selectPic() {
        // Only an already-built sheet is shown here; on the first call the sheet is just
        // constructed below.
        if (mListBottomSheetDialog != null) {
            mListBottomSheetDialog?.show()
        }

        val category = resources.getStringArray(R.array.imagecategory)
        if (mListBottomSheetDialog == null) {
            mListBottomSheetDialog = ListBottomSheetDialog(this, category.toList(), object : ListBottomSheetDialog.OnItemClickListener {
                // A long press on an entry behaves exactly like a tap.
                override fun onLongClick(position: Int) {
                    onClick(position)
                }

                override fun onClick(position: Int) {
                    mListBottomSheetDialog?.dismiss()
                    // Entry 0 goes through the storage permission to the local image picker; any
                    // other position goes through the camera permission to the camera.
                    if (position == 0) {
                        requestSDCard()
                    } else {
                        requestCamera()
                    }
                }

            })
        }
    }

    // Opens the camera only on success. A rationale case and a denial both show the same settings
    // prompt with the camera-unavailable text.
    private fun requestCamera() {
        PermissionManager.requestCamera(this, object : PermissionManager.PermissionCallBack {
            override fun shouldShowRequestPermissionRationale() {
                PermissionManager.goToGrantedPermission(this@PersonalInfoActivity, "", SimboxApp.getInstance().getString(R.string.permission_camera_permission_unavailable_content), true, true)
            }

            override fun successful() {
                RxPhotoTool.openCameraImage(this@PersonalInfoActivity)
            }

            override fun failed() {
                PermissionManager.goToGrantedPermission(this@PersonalInfoActivity, "", SimboxApp.getInstance().getString(R.string.permission_camera_permission_unavailable_content), true, true)
            }

        })
    }

    // Same flow as requestCamera, but with the storage permission, the local image picker and the
    // storage-unavailable text.
    private fun requestSDCard() {
        PermissionManager.requestSDCard(this, object : PermissionManager.PermissionCallBack {
            override fun shouldShowRequestPermissionRationale() {
                PermissionManager.goToGrantedPermission(this@PersonalInfoActivity, "", SimboxApp.getInstance().getString(R.string.permission_sdcard_permission_unavailable_content), true, true)
            }

            override fun successful() {
                RxPhotoTool.openLocalImage(this@PersonalInfoActivity)
            }

            override fun failed() {
                PermissionManager.goToGrantedPermission(this@PersonalInfoActivity, "", SimboxApp.getInstance().getString(R.string.permission_sdcard_permission_unavailable_content), true, true)
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored. For example, 5002 crops the URI returned in
        // data, 5001 crops RxPhotoTool.imageUriFromCamera, and 5003 hands RxPhotoTool.cropImageUri
        // to the presenter. Any other request code does nothing.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                5002 -> RxPhotoTool.cropImage(this, data?.data)
                5001 -> RxPhotoTool.cropImage(this, RxPhotoTool.imageUriFromCamera)
                5003 -> mPresenter?.getBitmapByUri(RxPhotoTool.cropImageUri)
            }
        }
    }

    fun showError(msg: String) {
        ToastUtils.makeToastOnUIShort(msg)
    }

    fun getVerCodeOverTimes() = DialogUtil.createOneButtonDialog(this, "", getString(R.string.vercode_get_over_times), null, false, false)

    // Starts VerCodeActivity in password-reset mode, using the country code and user code from the
    // stored user info.
    fun toSmsVer() {
        Intent(this, VerCodeActivity::class.java).apply {
            putExtra(VerCodeActivity.TYPE, VerCodeActivity.TYPE_RESET_PWD)
            putExtra("countryCode", DataTransfer.getUserInfo().countryCode)
            putExtra("number", DataTransfer.getUserInfo().userCode)
        }.also {
            startActivity(it)
        }
    }
}
