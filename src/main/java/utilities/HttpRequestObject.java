package utilities;

/**
 * One request to a php script of the server: the script, its query, the method and whether the
 * connection sends and reads a body.
 */
public class HttpRequestObject {

    private final String phpFile;
    private String query;
    private String httpRequestMethod = "GET";
    private boolean doOutput;
    private boolean doInput;

    public HttpRequestObject(String phpFile) {
        this.phpFile = phpFile;
    }

    public String getPhpFile() {
        return phpFile;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getHttpRequestMethod() {
        return httpRequestMethod;
    }

    public void setHttpRequestMethod(String httpRequestMethod) {
        this.httpRequestMethod = httpRequestMethod;
    }

    public boolean getDoOutput() {
        return doOutput;
    }

    public void setSetDoOutput(boolean doOutput) {
        this.doOutput = doOutput;
    }

    public boolean getDoInput() {
        return doInput;
    }

    public void setSetDoInput(boolean doInput) {
        this.doInput = doInput;
    }
}
