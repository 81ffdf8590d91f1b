// Stand-in for a Play services Feature: a feature a remote call needs from the service.
package s5;

public final class b_2 {
}
