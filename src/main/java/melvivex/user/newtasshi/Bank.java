/*
 * Holds a bank's name and code; toString gives only the name.
 */
package melvivex.user.newtasshi;

public final class Bank {

    public String name;
    public String code;




    @Override
    public String toString() {
        return name;
    }
}
