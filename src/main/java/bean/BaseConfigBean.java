package bean;

import net.ApiResponse;

/** Base of the config SDK's response models; they read their fields from getData() in parse. */
public class BaseConfigBean extends ApiResponse {
}
