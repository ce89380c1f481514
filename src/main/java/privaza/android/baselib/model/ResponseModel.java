/*
 * Pairs an int response code with the response body as a string. The class is not Serializable,
 * and neither value is checked or parsed here.
 */
package privaza.android.baselib.model;

public class ResponseModel {

    private int response_code;
    private String response;

    public int getResponse_code() {
        return response_code;
    }

    public void setResponse_code(int response_code) {
        this.response_code = response_code;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
