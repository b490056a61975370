package com.talnenex.imhc_android.jcb.support.upload;

import body.d0;
import body.w;

import h.b_2;
import h.y.l;
import h.y.o;
import h.y.q;

/**
 * The endpoint path is fixed here; the host it goes to depends on the client this interface is
 * created with.
 */
public interface UploadService {
    @l
    @o("/AuthorizedUpload/upload")
    b_2<d0> upload(@q w.b_2 file);
}
