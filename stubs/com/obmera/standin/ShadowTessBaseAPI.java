// Stands in for tess-two's native Tesseract (libtess.so, built for Android only, can't load on this
// host): a Robolectric shadow of TessBaseAPI with the members OcrProvider calls, handing on to tess4j's
// TessAPI over Debian's libtesseract (libtesseract5).
package com.obmera.standin;

import com.googlecode.tesseract.android.TessBaseAPI;
import com.sun.jna.Pointer;
import net.sourceforge.tess4j.ITessAPI;
import net.sourceforge.tess4j.TessAPI;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

@Implements(TessBaseAPI.class)
public class ShadowTessBaseAPI {
  private static final TessAPI TESS = TessAPI.INSTANCE;
  private ITessAPI.TessBaseAPI handle;

  @Implementation
  protected void __constructor__() {
    handle = TESS.TessBaseAPICreate();
  }

  /** datapath holds tessdata/, as tess-two takes it; Tesseract 5 takes the tessdata folder itself. */
  @Implementation
  protected boolean init(String datapath, String language) {
    return TESS.TessBaseAPIInit3(handle, new File(datapath, "tessdata").getPath(), language) == 0;
  }

  @Implementation
  protected void setImage(File file) {
    BufferedImage image;
    try {
      image = ImageIO.read(file);
    } catch (IOException e) {
      image = null;
    }
    if (image == null) throw new RuntimeException("Failed to read image file");
    BufferedImage gray = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
    gray.createGraphics().drawImage(image, 0, 0, null);
    byte[] pixels = ((DataBufferByte) gray.getRaster().getDataBuffer()).getData();
    TESS.TessBaseAPISetImage(handle, ByteBuffer.wrap(pixels), gray.getWidth(), gray.getHeight(), 1, gray.getWidth());
  }

  @Implementation
  protected String getUTF8Text() {
    Pointer text = TESS.TessBaseAPIGetUTF8Text(handle);
    try {
      return text.getString(0, "UTF-8");
    } finally {
      TESS.TessDeleteText(text);
    }
  }

  @Implementation
  protected void end() {
    TESS.TessBaseAPIDelete(handle);
  }
}
