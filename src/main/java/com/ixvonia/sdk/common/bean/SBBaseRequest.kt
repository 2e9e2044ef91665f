/*
 * Gives every request subclass a SIMBOX stream number and the configured partner code when it is
 * constructed.
 */
package com.ixvonia.sdk.common.bean

import com.ixvonia.sdk.common.utils.getStreamNo
import com.ixvonia.sdk.constants.simbox.SBConstants

open class SBBaseRequest {
    private var streamNo: String? = getStreamNo("SIMBOX")

    private var partnerCode: String? = SBConstants.sbConfig.partnerCode
}
