/*
 * Opens a Manager on the folder in the first argument, prints the initLicense result, and, given a
 * second argument, prints the updateLicense result for it.
 */
import com.daldevo.license.api.Manager;

import java.io.File;

public class Example {
    public static void main(String[] args) {
        Manager manager = Manager.init(new File(args[0]));
        System.out.println("initLicense: " + manager.initLicense());
        if(args.length > 1)
            System.out.println("updateLicense: " + manager.updateLicense(args[1]));
    }
}
