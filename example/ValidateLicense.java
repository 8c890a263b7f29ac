import com.ellelia.license.core.validator.LicenseResult;
import com.ellelia.license.core.validator.Validator;

import java.io.File;

/**
 * Validates the licence file named by the first argument for the tool name and version that
 * follow it, logs to the file named by a fourth argument, and prints the status.
 */
public class ValidateLicense {

  public static void main(String[] args) throws Exception {
    if (args.length > 3) {
      Validator.enableLogging(new File(args[3]));
    }
    LicenseResult result = Validator.validateLocalLicense(new File(args[0]), args[1], args[2]);
    System.out.println(result.getStatus());
  }

}
