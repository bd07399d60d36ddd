package sa.gov.dalvorix.projectplus.Helper;

/**
 * Three values kept together, read and updated in place.
 */
public class Tuple<X, Y, Z> {
    public X x;
    public Y y;
    public Z z;

    public Tuple(X x, Y y, Z z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
