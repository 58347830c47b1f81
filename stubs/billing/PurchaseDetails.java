// Stand-in for the in-app billing library (not served here): details of a purchase, never created here.
package billing;

public class PurchaseDetails {
}
