// Stand-in for the zextrasauth sign-in library: what Hilt generates for QRScannerActivity: the activity component injects it through this.
package com.jalretia.zextrasauth.screens.qrscanner;

public interface QRScannerActivity_GeneratedInjector {
  void injectQRScannerActivity(QRScannerActivity qRScannerActivity);
}
