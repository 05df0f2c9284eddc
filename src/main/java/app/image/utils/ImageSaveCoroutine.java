/*
 * Coroutine body that writes a bitmap as a PNG into shared storage and returns the created file.
 * create copies the captured activity, file name and bitmap into a fresh instance bound to the
 * given scope, and invoke runs that instance's invokeSuspend with a Unit result. On Android 10 and
 * newer the image is inserted through MediaStore under DCIM/Signature and null is returned, since
 * no File exists. Older versions need the storage permission and write a file into DCIM/Camera.
 * Any failure, including a missing permission, propagates to the caller.
 */
package app.image.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import sign.png.error.ImageProcessingException;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;

@DebugMetadata(c = "com.dravetec.png.utils.FileHelper$Companion$saveImageToGallery$2",
    f = "FileHelper.kt",
    l = {},
    m = "invokeSuspend")
public final class ImageSaveCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super File>, Object> {
  public CoroutineScope scope;

  public final Activity activity;
  public final String fileName;
  public final Bitmap bitmap;

  // The arity 2 passed to super matches Function2: the scope plus the continuation.
  public ImageSaveCoroutine(Activity activity, String fileName, Bitmap bitmap, Continuation completion) {
    super(2, completion);
    this.activity = activity;
    this.fileName = fileName;
    this.bitmap = bitmap;
  }

  @Override
  public final Continuation<Unit> create(Object value, Continuation<?> completion) {
    if (completion == null) {
      Intrinsics.checkNotNullParameter(completion, "completion");
      throw null;
    } else {
      ImageSaveCoroutine coroutine = new ImageSaveCoroutine(this.activity, this.fileName, this.bitmap, completion);
      coroutine.scope = (CoroutineScope) value;
      return (Continuation<Unit>) (Continuation) coroutine;
    }
  }

  @Override
  public final Object invokeSuspend(Object result) {
    try {
      // Rethrows at once if the coroutine was resumed with a failure, before any work is done.
      ResultKt.throwOnFailure(result);
      OutputStream fos;
      File imageFile;
      // Android 10 and newer save through MediaStore; older versions write to DCIM/Camera directly.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        ContentResolver resolver = this.activity.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put("_display_name", this.fileName);
        contentValues.put("mime_type", "image/png");
        contentValues.put("relative_path", "DCIM/Signature");
        // The insert creates the gallery entry first, and the returned Uri is then opened for
        // writing. A null Uri raises a NullPointerException, so nothing is written.
        Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        if (imageUri == null) {
          Intrinsics.throwNpe();
        }

        fos = resolver.openOutputStream(imageUri);
        imageFile = (File)null;
      } else {
        String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
        // Without the permission, the request is logged as a permission event and the system
        // prompt is requested with request code 4. The save then aborts by throwing, so no file is
        // written on this call.
        if (this.activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
          String key = analytics.nameKey;
          String val = "req_storage";
          analytics.AnalyticsLogger sender = analytics.sender;
          Activity targetActivity = this.activity;

          sender.logPermissionEvent(targetActivity, Collections.singletonMap(key, val));
          this.activity.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 4);
          throw new ImageProcessingException();
        }

        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + "Camera";
        File directory = new File(path);
        if (!directory.exists()) {
          // Created on first use, together with any missing parent directories.
          directory.mkdirs();
        }

        // createTempFile inserts a generated number between the name and .png, so repeated saves
        // with the same name do not overwrite each other. The name must be at least three
        // characters, or IllegalArgumentException is thrown.
        imageFile = File.createTempFile(this.fileName, ".png", directory);
        fos = (OutputStream)(new FileOutputStream(imageFile));
      }

      try {
        // The quality value 100 is ignored for lossless PNG output.
        this.bitmap.compress(Bitmap.CompressFormat.PNG, 100, (OutputStream)fos);
        if (fos == null) {
          Intrinsics.throwNpe();
        }

        fos.flush();
      } finally {
        // Closed also when compress or flush throws.
        if (fos != null) {
          fos.close();
        }
      }
      return imageFile;
    } catch (Throwable thrown) {
      // rethrow passes the original throwable up unchanged instead of wrapping it.
      throw rethrow(thrown);
    }
  }

  @Override
  public final Object invoke(CoroutineScope value, Continuation<? super File> completion) {
    // Each invocation builds a fresh instance through create before running the body.
    return ((ImageSaveCoroutine) (Object) create(value, completion)).invokeSuspend(Unit.INSTANCE);
  }

  // Rethrows checked exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to the type variable is erased, so the original throwable is thrown as is. The
    // declared return type only lets callers write throw rethrow(...).
    throw (T) thrown;
  }
}
