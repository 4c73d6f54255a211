/*
 * Common response type that PredownloadResponse extends; it adds nothing itself.
 */
package eu.europa.ec.ehic.response;

import com.pelsavia.commons.response.Response;

public class EHICResponse extends Response {
}
