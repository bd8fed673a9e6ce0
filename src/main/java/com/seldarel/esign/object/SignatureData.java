/*
 * Immutable holder for where one signature field goes and what it says: its rectangle, page, field
 * name, and optional reason and location strings, which may be null.
 */
package com.seldarel.esign.object;

import com.itextpdf.text.Rectangle;

public class SignatureData {

  /**
   * Page coordinates as lower-left and upper-right corners; Example and the test use 36,36 to
   * 236,116, a 200 by 80 box.
   */
  private final Rectangle rectangle;
  /**
   * One-based: the test passes 2 for the second page and reads back page 2.
   */
  private final int pageNumber;
  private final String signatureName;
  private final String reason;
  private final String location;

  public SignatureData(Rectangle rectangle, int pageNumber, String signatureName, String reason, String location) {
    this.rectangle = rectangle;
    this.pageNumber = pageNumber;
    this.signatureName = signatureName;
    this.reason = reason;
    this.location = location;
  }

  public Rectangle getRectangle() {
    return rectangle;
  }

  public int getPageNumber() {
    return pageNumber;
  }

  public String getSignatureName() {
    return signatureName;
  }

  public String getReason() {
    return reason;
  }

  public String getLocation() {
    return location;
  }

}
