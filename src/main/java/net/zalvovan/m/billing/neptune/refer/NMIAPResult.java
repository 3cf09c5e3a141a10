package net.zalvovan.m.billing.neptune.refer;

/**
 * 인앱 관련된 Response 정보를 가지고 있을 객체
 *
 */
public class NMIAPResult implements NMResult {
    
    /** IAP 관련된 Response Result */
    public static enum NMIAPResponse {
        /** 정상처리 */
        RESPONSE_OK(0, "Success"),

        /** 초기화 실패 */
        INITIALIZE_FAIL(1, "Initialize fail. Check your parameter if they are null."),

        /** 유효하지 않거나 null 파라미터 */
        PARAMETER_INVALIDATE(2, "Invailid intent data on purchase request activity. Check your parameter."),

        /** 마켓별 서버통신 에러  */
        MARKET_ERROR(3, "Market error."),

        /** 마켓에서 미지원 */
        NO_SUPPORTED_API(4, "This API is not supported in this market."),

        /** 사용자의 취소  */
        PURCHASE_CANCELD(5, "Purchase is canceled."),

        /** 예외발생 */
        EXCEPTION_OCCURE(6, "Exception description here."),

        /** 중복거래 에러 */
        TRANSACTION_DUPLICATE(7, "Duplicate transactions.");

        private int response;
        private String message;

        NMIAPResponse(int response, String message) {
            this.response = response;
            this.message = message;
        }

        /**
         * Response 값을 리턴한다.
         * @return Response
         */
        public int getResponse() {
            return response;
        }

        /**
         * Messag 값을 리턴한다.
         * @return Message
         */
        public String getMessage() {
            return message;
        }

        /**
         * 결과메시지를 구하기 위한 함수
         */
        public static String getMessage(int response) {
            NMIAPResponse[] values = NMIAPResponse.values();
            
            for (int i = 0; i < values.length; ++i) {
                if(values[i].getResponse() == response) {
                    return values[i].getMessage();
                }
            }
            return "UnKnown Error";
        }
    }

    int response;
    String message;

    /**
     * 생성자
     * @param response
     */
    public NMIAPResult(int response) {
        this.response = response;
        this.message = NMIAPResponse.getMessage(response);
    }

    /**
     * 생성자
     * @param response
     */
    public NMIAPResult(NMIAPResponse response) {
        this.response = response.getResponse();
        this.message = response.getMessage();
    }

    /**
     * 생성자
     * @param response 리턴결과
     * @param message 리턴메시지
     */
    public NMIAPResult(int response, String message) {
        this.response = response;
        this.message = message;
    }
    
    @Override
    public int getResponse() {
        return response;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public boolean isSuccess() {
        return response == NMIAPResponse.RESPONSE_OK.getResponse();
    }

}
