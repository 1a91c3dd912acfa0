// Stand-in for the chat SDK's public company data (im.crisp:crisp-sdk).
package im.crisp.client.data;

public final class Company {
}
