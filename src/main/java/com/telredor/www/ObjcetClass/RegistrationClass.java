package com.telredor.www.ObjcetClass;

/**
 * The OCR result of a vehicle licence, read with Gson. Gson fills fields by name, so the
 * field names are the OCR result's JSON keys.
 */
public class RegistrationClass {
    private WordsResultBean words_result;

    public WordsResultBean getWords_result() {
        return words_result;
    }

    /**
     * The recognised fields of the licence.
     */
    public static class WordsResultBean {
        private WordsBean 号牌号码;
        private WordsBean 车辆类型;
        private WordsBean 车辆识别代号;
        private WordsBean 发动机号码;

        public WordsBean get号牌号码() {
            return 号牌号码;
        }

        public WordsBean get车辆类型() {
            return 车辆类型;
        }

        public WordsBean get车辆识别代号() {
            return 车辆识别代号;
        }

        public WordsBean get发动机号码() {
            return 发动机号码;
        }
    }

    /**
     * One recognised field.
     */
    public static class WordsBean {
        private String words;

        public String getWords() {
            return words;
        }
    }
}
