/*
 * Validates bridge certificates for the HTTPS connections built with it. A server chain passes
 * when its first certificate is within its validity period and its issuer name can be read; an
 * empty or null chain fails at the first step. A client chain is rejected only when it is null.
 */
package bridge.api;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public class HueTrustManager implements X509TrustManager {

	@Override
	public void checkClientTrusted (X509Certificate[] cert, String authType) throws CertificateException {
		if (cert==null) {
			throw new CertificateException("The certificate from the hue bridge is invalid.");
		}		
	}

	@Override
	public void checkServerTrusted (X509Certificate[] cert, String authType) throws CertificateException{
		// test cert
		try {
			cert[0].checkValidity();
		}		
		catch (Exception e) {
			throw new CertificateException("The certificate from the hue bridge is invalid.");
		}
		// read its issuer
		try {
			// The issuer name is only read; the check fails solely when reading it throws.
			cert[0].getIssuerDN().getName().toLowerCase();
		}
		catch (Exception e) {
			throw new CertificateException("The certificate from the hue bridge is invalid.");
		}
	}

	@Override
	public java.security.cert.X509Certificate[] getAcceptedIssuers () {
		return new X509Certificate[0];
	}
}
