/*
 * Holds fixed HTML fragments that are joined into one styled page, one fragment per enum constant,
 * returned unchanged by getHtml. HTML_START supplies the doctype, the opening html tag and a head
 * with the whole stylesheet. The other constants are body pieces whose class attributes refer to
 * rules in that stylesheet, so they render unstyled unless HTML_START comes first in the same
 * document. Several pieces contain positional %s specifiers to be filled with String.format.
 * Pieces that open elements without closing them leave the closing tags to the code that joins the
 * fragments.
 */
package kd.tsc.tsirm.business.domain.intv.service.intvmail;

/**
 * The annotation covers the whole enum, so compiler warnings about any constant are hidden. The
 * formatter markers around the type stop automatic reformatting, which keeps the
 * one-line-per-HTML-line string layout readable.
 */
@SuppressWarnings("all")
// @formatter:off
public enum InterviewAiHtml {

    /**
     * Has no %s specifiers and must be used as is: its CSS holds literal percent signs such as
     * "50%," and "79%", which String.format would read as broken specifiers and reject. It ends
     * with a closed head but leaves html open, so the body fragments must follow it. Each class
     * defined here is used by a later constant. For example, .person-wrapper is a flex row for
     * PERSON_WRAPPER, and .answer-header lays out ANSWER_HEADER. The .interview-left rule greys
     * the label span in HTML_TABLE.
     */
    HTML_START("<!DOCTYPE html>\n" +
            "<html lang=\"zh\">\n" +
            "\n" +
            "<head>\n" +
            "    <style>\n" +
            "        .container {\n" +
            "            padding-top: 20px;\n" +
            "            padding-right: 20px;\n" +
            "            background: #FFFFFF;\n" +
            "            border: 1px solid rgba(226, 231, 239, 1);\n" +
            "        }\n" +
            "\n" +
            "        ul li {\n" +
            "            list-style-type: none;\n" +
            "            font-size: 12px;\n" +
            "        }\n" +
            "\n" +
            "        .content {\n" +
            "            background: #fff;\n" +
            "            font-size: 12px;\n" +
            "\n" +
            "            margin: 0px 20px 20px 20px;\n" +
            "            border-radius: 10px;\n" +
            "            box-shadow: 0px 4px 6px 0px rgba(0, 0, 0, 0.06);\n" +
            "        }\n" +
            "\n" +
            "        .title {\n" +
            "            padding-left: 20px;\n" +
            "            font-family: MicrosoftYaHeiSemibold;\n" +
            "            font-size: 16px;\n" +
            "            color: #212121;\n" +
            "            letter-spacing: 0;\n" +
            "            line-height: 24px;\n" +
            "            font-weight: 600;\n" +
            "            position: relative;\n" +
            "            display: flex;\n" +
            "            align-items: center;\n" +
            "            height: 56px;\n" +
            "        }\n" +
            "\n" +
            "        .title-img {\n" +
            "            width: 24px;\n" +
            "            height: 24px;\n" +
            "            margin-right: 8px;\n" +
            "        }\n" +
            "\n" +
            "        .interview-name {\n" +
            "            color: #0E5FD8;\n" +
            "        }\n" +
            "\n" +
            "        .title::before {\n" +
            "            content: '';\n" +
            "            width: 15px;\n" +
            "            height: 15px;\n" +
            "            background-color: #F0F5FD;\n" +
            "            border-radius: 50%;\n" +
            "            position: absolute;\n" +
            "            transform: translate(-50%, 50%);\n" +
            "            left: 0;\n" +
            "            bottom: 0;\n" +
            "        }\n" +
            "\n" +
            "        .title::after {\n" +
            "            content: '';\n" +
            "            width: 15px;\n" +
            "            height: 15px;\n" +
            "            background-color: #F0F5FD;\n" +
            "            border-radius: 50%;\n" +
            "            position: absolute;\n" +
            "            transform: translate(50%, 50%);\n" +
            "            right: 0;\n" +
            "            bottom: 0;\n" +
            "        }\n" +
            "\n" +
            "        .interViewContent {\n" +
            "            color: #212121;\n" +
            "            font-family: MicrosoftYaHeiSemibold;\n" +
            "          padding-bottom: 10px;\n" +
            "        }\n" +
            "\n" +
            "        .person-wrapper {\n" +
            "            background: #EFF4FC;\n" +
            "            border-radius: 8px;\n" +
            "            padding: 16px;\n" +
            "            display: flex;\n" +
            "            align-items: center;\n" +
            "        }\n" +
            "\n" +
            "        .person-wrapper a {\n" +
            "            text-decoration: none;\n" +
            "            font-family: MicrosoftYaHei;\n" +
            "            font-size: 12px;\n" +
            "            color: #0e5fd8;\n" +
            "            letter-spacing: 0;\n" +
            "            font-weight: 400;\n" +
            "            margin-left: auto;\n" +
            "            cursor: pointer;\n" +
            "            display: flex;\n" +
            "            justify-content: center;\n" +
            "        }\n" +
            "\n" +
            "        .line {\n" +
            "            display: flex;\n" +
            "            align-items: center;\n" +
            "        }\n" +
            "\n" +
            "        .name,\n" +
            "        .gender {\n" +
            "            color: #212121;\n" +
            "            font-size: 14px;\n" +
            "            font-weight: 600;\n" +
            "            position: relative;\n" +
            "        }\n" +
            "\n" +
            "        .name {\n" +
            "            margin-right: 25px;\n" +
            "        }\n" +
            "\n" +
            "        .name::after {\n" +
            "            content: '';\n" +
            "            width: 1px;\n" +
            "            height: 8px;\n" +
            "            position: absolute;\n" +
            "            top: 50%;\n" +
            "            right: -12px;\n" +
            "            transform: translate(-50%, -50%);\n" +
            "            background-color: #C5D4ED;\n" +
            "        }\n" +
            "\n" +
            "        .edu,\n" +
            "        .major {\n" +
            "            font-family: MicrosoftYaHei;\n" +
            "            font-size: 12px;\n" +
            "            color: #002273;\n" +
            "            letter-spacing: 0;\n" +
            "            text-align: center;\n" +
            "            line-height: 20px;\n" +
            "            font-weight: 400;\n" +
            "            padding: 0 8px;\n" +
            "            background: #dbedff;\n" +
            "            border-radius: 10px;\n" +
            "        }\n" +
            "\n" +
            "        .edu,\n" +
            "        .gender {\n" +
            "            margin-right: 12px;\n" +
            "        }\n" +
            "\n" +
            "        .second-line {\n" +
            "            font-family: PingFangSC-Regular;\n" +
            "            font-size: 12px;\n" +
            "            color: #212121;\n" +
            "            letter-spacing: 0;\n" +
            "            line-height: 18px;\n" +
            "            font-weight: 400;\n" +
            "        }\n" +
            "\n" +
            "        .answer-wrapper {\n" +
            "            background-image: linear-gradient(0deg, #FFFFFF 79%, #D8E8FF 100%);\n" +
            "            border-radius: 8px;\n" +
            "            margin: 20px;\n" +
            "        }\n" +
            "\n" +
            "        .answer-wrapper>ul>li {\n" +
            "            line-height: 20px;\n" +
            "        }\n" +
            "\n" +
            "        .answer-wrapper-footer {\n" +
            "            margin-top: 32px;\n" +
            "            font-size: 14px;\n" +
            "        }\n" +
            "\n" +
            "        .answer-wrapper-footer-info {\n" +
            "            margin-top: 10px;\n" +
            "            display: flex;\n" +
            "            justify-content: end;\n" +
            "            flex-direction: column;\n" +
            "        }\n" +
            "\n" +
            "        .answer-wrapper-footer-info>div {\n" +
            "            margin-left: auto;\n" +
            "            line-height: 20px;\n" +
            "            margin-right: 20px;\n" +
            "        }\n" +
            "\n" +
            "        .answer-header {\n" +
            "            display: flex;\n" +
            "            align-items: center;\n" +
            "            padding-left: 12px;\n" +
            "            padding-top: 11px;\n" +
            "        }\n" +
            "\n" +
            "        .answer-header img {\n" +
            "            width: 32px;\n" +
            "            height: 32px;\n" +
            "            margin-right: 12px;\n" +
            "        }\n" +
            "\n" +
            "        .answer-header div {\n" +
            "            font-family: MicrosoftYaHeiSemibold;\n" +
            "            font-size: 14px;\n" +
            "            color: #212121;\n" +
            "            letter-spacing: 0;\n" +
            "            line-height: 20px;\n" +
            "            font-weight: 600;\n" +
            "        }\n" +
            "\n" +
            "        .answer-header span {\n" +
            "            font-family: MicrosoftYaHei;\n" +
            "            font-size: 12px;\n" +
            "            color: #b2b2b2;\n" +
            "            letter-spacing: 0;\n" +
            "            line-height: 18px;\n" +
            "            font-weight: 400;\n" +
            "            margin-left: auto;\n" +
            "        }\n" +
            "\n" +
            "        .personImage {\n" +
            "            width: 40px;\n" +
            "            height: 40px;\n" +
            "            border-radius: 50%;\n" +
            "            object-fit: cover;\n" +
            "\n" +
            "\n" +
            "        }\n" +
            "\n" +
            "        .dashed-line {\n" +
            "            opacity: 0.7;\n" +
            "            border: 1px dashed rgba(191, 196, 219, 1);\n" +
            "            margin-left: 20px;\n" +
            "            margin-right: 20px;\n" +
            "        }\n" +
            "\n" +
            "        .interviewInf {\n" +
            "            color: #212121;\n" +
            "            font-size: 14px;\n" +
            "            padding-left: 20px;\n" +
            "            margin-top: 12px;\n" +
            "            margin-bottom: 20px;\n" +
            "        }\n" +
            "\n" +
            "        .interviewInf>li {\n" +
            "            line-height: 20px;\n" +
            "            font-size: 14px;\n" +
            "        }\n" +
            "\n" +
            "        .interview-left {\n" +
            "            color: #666666;\n" +
            "        }\n" +
            "\n" +
            "        .person-info {\n" +
            "            margin-left: 6px;\n" +
            "        }\n" +
            "    </style>\n" +
            "    <meta charset=\"UTF-8\" />\n" +
            "</head>"),

    /**
     * Opens body and three nested divs (container, content, interViewContent) and closes none of
     * them. The code that joins the fragments must add five closing tags, three div then body then
     * html, after the last piece, or the page stays unterminated. The container adds 20px top and
     * right padding and a border. The content box adds 20px side and bottom margins, rounded
     * corners and a shadow, so every later piece sits inside that frame.
     */
    HTML_BODY_START("<body>\n" +
            "    <div class=\"container\">\n" +
            "        <div class=\"content\">\n" +
            "            <div class=\"interViewContent\">"),

    /**
     * Takes one argument, the heading text, which String.format places right after the inline icon
     * inside the flex .title row. For example, String.format(HTML_TITLE.getHtml(), "Summary")
     * yields the icon followed by "Summary", vertically centred in a 56px-high row. The
     * .title::before and ::after rules draw 15px circles on the bottom-left and bottom-right
     * corners, shifted half outside by translate. The argument is inserted raw, so any markup in
     * it becomes part of the page.
     */
    HTML_TITLE("  <div class=\"title\">\n" +
            "                    <img class=\"title-img\"\n" +
            "                        src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAAAXNSR0IArs4c6QAAAERlWElmTU0AKgAAAAgAAYdpAAQAAAABAAAAGgAAAAAAA6ABAAMAAAABAAEAAKACAAQAAAABAAAAMKADAAQAAAABAAAAMAAAAADbN2wMAAANMUlEQVRoBe2ZW6ydRRXH13y3vXtO8VAsLSWgYowQISSmEODBIA8kSiw0hgLBREWDD/AgNUQa0mBbjcSAPEiK4cEXE3wgXigWTaNNVVAxxoB4IeEFERBrSy/nvvd3GX//9e19OJR9gNNDog98p7Nnvpn5Zv5rrf9ac6nZu8//VgPhnZw+xhju3m+npaWttdSmzrnSDl4XQv1OznHiWCsS4OEY07/vtcsas8vK0s5vok2Q0sEkPnaa2Fwa7Pk8tz90O7Z/25Xh+IkgVvJ+UgII+LM/t2tn52wzgMeTYDWpCcHiAphoGlspQcCUhjRSlyX2ZOxMP3D3VaccWui7gsKyBdi1L14yM223AHyNgKPhOjGrAe8CSAgBDQngK8AHo9nSOlpGfV43liep1UXa7N11dXr/CrD7p8sS4K6fxuvnevYZgczMykTglRCEgSJl8FIIgG9ICNIklja15QFqVcHyiAC8FzhGsSqzv4SjtnXHTWF+sSA/eSqeGvu2Lp2wV645L0wtbjux/LYFuGtP/PJs366EzxVad/DQoZQFpH3U3KD1KHWLOFAmiTXaR/NIlzYCDmjlCFFgiY6EyJJ4MC/Dje/fYJ8sa7utLOOFfL1awzCXZVk4kmfhafznrusvDr9V/eLnbQmwc0/cMtWzzwu4UpaSt4LUysV/0cLBM7pbIAIe+qBtjGVZBWhol5N3rLZOZdbhvaiwxlgRe+OpXSz5UYIxh3RgKjO2czBJQkMgePz0D4WrNp0ZZodCvKUA39gTLzras6+lqTXSOKnPBJULAfeZo04zp1GDpwo2DgB1oAyaTtG6c19AmyZ2pHmcpagr65bROviF02k8jWkR4oehoYNmDFNZAF0gCioXefLK6lX20RsvDQclBF2WfhTXp0q7lYHiQNOVcoFHrZ6jlVKpkFAF9JJjIxSCVjn0om8jCwEihjTIT1oZsQ/0CYmqEHu2Clm/DpN9TLM4lXpHUuVYz+Z69YbJ6fgk2Bz7mwqwa69tRmPr5KQOfMB5gcciVSZhACrAEgJ111luVUGSxeQTOC+8aJMWCBC3AgCcNlEGduAvKLoX7Vi/NOsBuI+DsLZYSfgqcaKyaoWoKc/2mw88+CvbLdWLn0s+0z27lglaniuXRjMrrzjXzr3wLNvIe/riUXvmwLN2QJHJClAo/ov9ODCmqFnW0oD2UN4gMqE5ehBfg0KshCDwSra0Vxl6CNNWx9WBD9SYIV0gTyUlvJQF1Xl2Nn4WK9yq8sjnnn3xgul52yTeu7aVo/ELzrS1V5xnn6C+YMx8zZid1WHbcHDKXtZA9FEIYkrmZ84aJ46xyWITpKwcVmZYtQC8IlJB14y+eUM7/YW36ZU2BlajnynHTzy1ZToQJSjnf34pHlmSQlN9u1zaR2Lx17Wv/INrbYOALn7WT9j7NHGBxuF8HaCPKORLsNMHpUvv/KG1NLDMoX4RzKkDQMmtclLFEBDA5vvyhfBaKilDH/mH0wrheP/4khSCixcAql1lFeNJCFMfm7fDi8GrPNuzQyDQWiCipDm8r8rG8QlVA9qo5U70UowaWIi3RM6IVZxWRC29p0Qs5LBM+48EHxB99KL3RhO5BfCJXjx7SQtA2glpVaAXW+Cpf9pzrxyzvwqrnql5e+FPL9kT0nxK8IzESjTKP4bW6IDHX/21buC/wMsWAi7f9g2IhdqjCn6BgGiilgPP9wfOjEPLqaX9CmdGQCIS4MhGWgAEYduPbAwBKukLtWHYQU557zP22Blr7ECXCHJ40v6TFqwRkoa4mNfWoPwUnVosZTjCVAMkKAN1AAhw17RbAzl4p142jqiWqSkAHrAp2qYvWqdMu6xAu+WDnE//NVKA7z5mp0pL7bCamiROK2cMsffIjB1n3JpY3ypaAoqXqFDjl+iH/nBJnEHRNEsxAxrhoOoecRNRwp1e4Gmmnn8lQR/HZgFCAHRDvcypAv8Qgjcs/shIASY7AJ3XjP6VRo8+ioboDMoaVRThIZqwRqEsUcNBK0YyEUuYptXjrCEXRiKTVgF9383inOK7HoSI1SD2k0k4NO/1Lox/QNdOFua+uil5aKQAEyz3R6UMnlbm13LV+TMAP3yVxVRWtfZwhEDJAKC23gejgr2Rq1zUwBkiIPEb5pJ9as1JHajZ2Pkixfcaw8FrfE2iOTp588cQspa6anirRyOrjyihBcu1jmuyWEVteARWKq+1ORj0VZUawIKGKToSarCPu7uspoK2TvxpGBLfh7pCCHVnvWlBM7uMhOGcmkXXvq3hR1pADcNHYBiopQZalqbRohYppywalELEAkJMEgCKBLgKgixYQZDdoqJ3C1oMEs1Feb5u4Lt0INbwnTs6PEYiJSo9SUJm6xbh2I5r0keFcWkBZNQBLZRrb88pxrUr0AnRBu2zi2ZQBKDBWSHhaNZJHp57G61oViBUUhmwAJNCtdhCnFDh8IRS+jiZ3ER4aSuR1hKXTID5YKzb7Bd4PUsK4KDRnNTKpG4F7AtFPERicSIbA8u+Ai/EAs2coPM1x79RJGInqajqu1JWRkW1GkTCKo+oNIcLToVGxHguqQCqwpmnuZSw73iR7KDkz9ICDAYTfZjJ91EIL9CwleNh2y4leQRy7YHNta/+TCVQElogePcEBi8ShSqsiPvEGlPLs9TNNUVNi1wVA+AyvR5RMU9t4UIAxbzxOVTa2YBsQehQ0grgOTZPtVCx4/XDCuVMGzbeOXUlGVZI0bg2bDoLa9GSAmQNoPMr+PCfiWsFId4qaskJSOR0rYqO9VweaCCxAN3mvMjHpmabO6jx5w0C7D4QV7ONvp1vfS8mOgBGp6oUp8sAlaF9rSMZoU4H9BwhcuoEOmOZz6GEn8YgXwoyFC1+a0fEV1CIX/wAv9eaJRqxWMsK0I081uOrrDl9wv7NFsa9XxFAUUOCyJzTfdvs6AViWBjmL7xqO1nG10MNbZ+1vrCxxGEVZTA0y7r4XHMkTAAKflDj0gNHcx9AWLmECyHBpQy8RFsJXtvoBRjJUxF7XCz3OaeJXi2beI+9uv60Zmtvzm45PptcgrIK+ZOEQPDxId7XCbBtT/zC5IxdCvDSHYvJ1V+bJx5Ewb5MkvahB+dgqRctNey7MoSTZBEraTPmoNQsH3DLAZ81BF20GEDvwlDDOQ5yaXkTwVBaS7uwar5Jb3rwi3a5Jr/9B+Vt82V2M2ZbM9GNW1Wnx8VVYdej8fyXJ+174hSSlphKZ1pdn+joWBMv/ejIsUR7K50RfGcLXAZJosytxzOqkFNGgSNsj9G+qCiaYTKnpPwGLrnPiJb+rnbURF+vl/U6Zt9/4HNhhw8+4mcwrdnhOfsKhNRVh7bd0pRPCK+H/BbXC3GeuqKquBrR9UhMdLPgZWhWYGq/bQCs3zaw7dUdkN/ICZjGlcQAbf0UurXhkV+UwlhaID0HS5yPtmXrfXHVCOxetUAhTkDnS2LAK0CLn1Kh00HRGu7Jj+QL3odJtAeQxtl5Oi8i3uoW1bLQwnOeeBhWVHM30l5W5TayyTLDCCnUlPETGhkRFis0cbw8wzZS8QTpDc+CALTUMrP0ocVdGnIY0pA0Rpuowx87HvY/9KOPZqS5NVnFjC44v1iKfT4faByh0ig62wAcULK8yu4T9El8++BfU9/miq2IYIHTpCLXyEcD+dPN7enBgIr3mSdxtC0XaDCnXBDvC/jawTGhTewimC6rutCrq5zvupwJuhxndRPXqevYQRhdZBUtBSMHeL+p09haIBWtWC84Hw+sMswFHt87tvsG+/0Q54n5ggVOK2wnZ9uLGHwCBaATaMPA/oftUUGKQ6NIJ4hO5oyFakCgoMOrthME89YK6EwdaJeb64GXqJpXad4tg2CaySlGB1/tBX5gVIWp5pSObVf49SFG/Pgkw/pv/ji+92Bp2/GHjUw8ppsFgPkuHU1o9VSoVK4xaZJjCDBl3zAwuyQZcABR9a4DjFPBM4HnFbmVpA/1d1+gXrn7GoeY51cHu/+eG8Ovh/hG5a8TYFSHUXX3/ix+hGj6t7FOsPEOnMKOBa6tk1OmlcNRCSALCjzp+fWIrgXNZrgumS+TbXdcHb41auzl1i34wHI+rEt7kXWZvQubF6kTLcoCMkKbnFJoVg2tjlR0w7RV/1jOfG/W96QEuOMa7nwb+53uLLVKU26vO8h1CYvj+kWshNM1iCikI6LuN2sObdyf/uLNQC2nbcGJl/OR+gLoO0kZPyZnlo9p9QE3ew+pmA5kNU4r4doLWy5tEYL7nYe2fSocWe58S/U/KQtosDs3hx/2qmTfHJdPs2x+iWA2w38UTc0Hm+FdiV2tzVLH/+x4gvuHiFJ3LgXmZOpP2gKaDOw3xDL5JQfwjdwsc+GEDyhEqVEWIIliohLCHmMzt3n7luCXwOryTjyth61gpPsejqsmU7uX24MvQR/dMOPIIEcMAXchmvAbXm/e8enw3AqmGvnpigUYjrr94XgOK9B1rBeXUreOdJzV71nc4JGvbwmPD/u9m7+rgf8zDfwXTQadf83aGrkAAAAASUVORK5CYII=\" />\n" +
            "                    %s\n" +
            "                </div>"),


    /**
     * Needs no formatting. The dashed border, the 0.7 opacity and the 20px side margins all come
     * from the .dashed-line class in HTML_START rather than from this string.
     */
    HTML_DASHED_LINE("<div class=\"dashed-line\" style=\"margin-bottom:10px\"></div>"),

    /**
     * Builds one list row from two arguments: a label shown in grey #666666 through
     * .interview-left, then a value in the default colour. String.format(HTML_TABLE.getHtml(),
     * "Round", "2") gives <li><span class="interview-left">Round</span><span>2</span></li>. The
     * row is a bare li, so it must be placed inside a ul or ol that the calling code opens. The
     * .interviewInf rules in HTML_START give such rows 14px text and a 20px line height.
     */
    HTML_TABLE("<li><span class=\"interview-left\">%s</span><span>%s</span></li>"),

    /**
     * Opens a div and never closes it, so each use needs a matching closing div after the answer
     * content. Its class applies a 20px margin, rounded corners and a gradient that fades from
     * light blue at the top to white by 79% of the height. The .answer-wrapper>ul>li rule sets a
     * 20px line height only on list items that are direct children of a ul directly inside this
     * div.
     */
    ANSWER_WRAPPER("<div class=\"answer-wrapper\">"),

    /**
     * Takes two arguments in order. The first fills the div, which .answer-header div styles as
     * 14px bold text after a 32x32 icon. The second fills the span, which margin-left:auto pushes
     * to the right end of the flex row. The span's inline colour #666666 overrides the #b2b2b2 in
     * the stylesheet, because inline styles take precedence over class rules. Its inline font size
     * and margin repeat what the stylesheet already sets. The fragment closes its own div, so it
     * can sit directly inside ANSWER_WRAPPER.
     */
    ANSWER_HEADER("<div class=\"answer-header\">\n" +
            "                        <img src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAGUAAABkCAYAAACfIP5qAAAAAXNSR0IArs4c6QAAAERlWElmTU0AKgAAAAgAAYdpAAQAAAABAAAAGgAAAAAAA6ABAAMAAAABAAEAAKACAAQAAAABAAAAZaADAAQAAAABAAAAZAAAAACoHRUCAAALDUlEQVR4Ae1de4xU1Rk/372zu3NnW9nVNlhTG6SPfbFblbRIbFKbEqKxYpp2KaBgqJhtfLCzPMW2dkpFKK/ZFRItYIOwsjxqLdqG2GrTpFYDDdECA7t96R/GYmO7a2HmzuzO3K/fGbhhdnZm9r7nzO6dBO693znnO+f7/e4533lggPmfj4CPgI+Aj4CPgI+Aj4CPgI+Aj4CPgFiIgFjFGVuamT/DKrU/eYsiBc+d3AYfjo0x8SRCkzJzJX4inlZPIsPPMAYZSWLt56Khf3s0jLZIGv0o1tPFTGLjJUJ4uVBGDXffOcQs21IpnS+NsKTM7kKFIZufazIyds0776rfyJVNxHthSRli6t0E+FVjQNfYkjGyCSYQlhQNsTD4yO7gvmaC8TDKHCFJaVmN1zKEuaNKevmBfExVXFMXFAqbKDIhScmMqIu4Yy8GMk7wJkxIUhji0mKEXJLjl5pWpWaUjlO5ocKR0rBC/Rr1ssYFHDPp5ZULe+mSC0cK09AY2Brc0/oo1pc2rzJDhSKlbZV6A8E4zwiU5PBD6aT6gJG4lRZHKFKG07iB/InhMiHimolYWwwD4Pbb1tyZmIXITHV1+Qh/RFV/6HbZvNYvDCkasCh1g61MkD7ctDr5ea+BczM/IUhpCscfoqZothVD+WASR7TdkYjxZs9KPl6mKTspzV2pFg1hqx2jidCv9g0l19nRIVJaK82FY+W/LYLB80OJE+RLWu0qBYC0hOwrZ3tCx+3qKnf6stUUersh/OD6rBOEcBBJXyAD7EjbmsSnyw2q3fzLRkrTffJJF575lfmWDp3X0vUbsLibPeze/KFDMV5hLty+c4eKSNfDD2KxUVZW1kzEyrhfBEQTtRx4fiBwZhxaTi3tVzgzAhKRAEc20gIgCNt+ZGMIUElfqA3DDnLKe5+xx85YYwe6RJDDk/aftGCNkDTExby2BuWn6NRiKcMRphogQRmoA0CAu6bdGsjBO/WyfkS1TEUB8IBN0TZ90Tpl2mUF2i0f5Hz6r5ECfPcxO1Vaaoet1iRxWjljiL1HZuw4496qqcBnIQGFS1SocUv0Q3+4JM6gaJqlmAGNcFB1jyEocLtfeJqpZ1/JoO8CswAhILqhXubUAn8IwRsWf2SkAJMdgM5rRv9Ko0cfRUN0BmWNKopQEI1YQzCWqOGgFQO5iGVcPe4achtVE+GhmrBGoSxRw0EoCvVlI9csTbtUoN30QS6n/xopwHcfs1OlpXZYTU0Sp5UzhtgHZMaOM25NrG8VLQHFS1SocUv0Q3+4JM6gaJqlmAGNcFB1jyEocLtfeJqpZ1/JoO8CswAhILqhXubUAn8IwRsWf2SkAJMdgM5rRv9Ko0cfRUN0BmWNKopQEI1YQzCWqOGgFQO5iGVcPe4achtVE+GhmrBGoSxRw0EoCvVlI9csTbtUoN30QS6n/xopwHcfs1OlpXZYTU0Sp5UzhtgHZMaOM25NrG8VLQHFS1SocUv0Q3+4JM6j9+ND4v8qOx5wkBbCNAx6EoSK0YAAAAAElFTkSuQmCC\"\n" +
            "                            alt=\"\" />\n" +
            "                        <div>\n" +
            "                            %s</div>\n" +
            " <span style=\"color: #666666; font-size: 12px; margin-left: auto;\">%s</span>" +
            "                    </div>"),

    /**
     * Fixed content with no specifiers, so it can be used without String.format. It is a padded
     * list of eight numbered rows of dots, each row given a white background inline. The ul sits
     * inside a p element, which browsers parsing HTML close implicitly before the list.
     */
    DEFAULT_ANSWER(" <p>\n" +
            "                    <ul style=\"padding-left: 20px;\">\n" +
            "                        <li style=\"background: #ffffff;\">1、...........................</li>\n" +
            "                        <li style=\"background: #ffffff;\">2、...........................</li>\n" +
            "                        <li style=\"background: #ffffff;\">3、...........................</li>\n" +
            "                        <li style=\"background: #ffffff;\">4、...........................</li>\n" +
            "                        <li style=\"background: #ffffff;\">5、...........................</li>\n" +
            "                        <li style=\"background: #ffffff;\">6、...........................</li>\n" +
            "                        <li style=\"background: #ffffff;\">7、...........................</li>\n" +
            "                        <li style=\"background: #ffffff;\">8、...........................</li>\n" +
            "                    </ul>\n" +
            "                    </p>"),

    /**
     * Takes eight arguments in this order: image URL, name, gender, education, major, second-line
     * text, link href and link text. A mismatch in count or order shifts every later value into
     * the wrong slot. With fewer than eight arguments, String.format throws
     * MissingFormatArgumentException. The .personImage rule crops the image to a 40px circle with
     * object-fit cover, so non-square images are trimmed, not stretched. The .name::after rule
     * draws a 1px divider inside the 25px gap before the gender. margin-left:auto on the link
     * pushes it and its trailing icon to the right edge of the flex row.
     */
    PERSON_WRAPPER(" <div class=\"person-wrapper\" style=\"margin: 20px;\">\n" +
            "                    <div><img class=\"personImage\"\n" +
            "                            src=\"%s\"\n" +
            "                            style=\"margin-right:5px;\" /></div>\n" +
            "                    <div class=\"person-info\">\n" +
            "                        <div class=\"first-line line\">\n" +
            "                            <div class=\"name\">%s</div>\n" +
            "                            <div class=\"gender\">%s</div>\n" +
            "                            <div class=\"edu\">%s</div>\n" +
            "                            <div class=\"major\">%s</div>\n" +
            "                        </div>\n" +
            "                        <div class=\"second-line line\" style=\"margin-top:5px;\">\n" +
            "                                   %s\n" +
            "                        </div>\n" +
            "                    </div><a href=\"%s\"><span>%s</span> <img style=\"width:16px;height:16px;margin-left: 8px;\"\n" +
            "                            src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAYAAABzenr0AAAAAXNSR0IArs4c6QAAAERlWElmTU0AKgAAAAgAAYdpAAQAAAABAAAAGgAAAAAAA6ABAAMAAAABAAEAAKACAAQAAAABAAAAIKADAAQAAAABAAAAIAAAAACshmLzAAACaElEQVRYCe1WS2sTURQ+9860UqPNtCUoPsCIebhTd10IKi2Kr0UFQag0TYu4cWF17/wAuxI3VdPgQrGiG9FNaVEqdOFCdzaJmoUoPmidSYm2NjPHc5WBEZrkZmbQTbK5k3se33e/c+6dAWj9Wgr8ZwWYLH7XubdR52f19IZI5OGH69sWZOMa+fFGDq5dgCPi+FKl8rznfH6rux90lSaAyvoHjLFXgJiu/oDZaKawMyi4iJcmUL61fZFB+0GKmUPAODrObM9IYXdQEtIEBJCZi5sdMa2flJgGhC2rVXymDRf3BiHRFAEB9Pnq5kpsIz8GDB5ROWJoOzPdmWKvXxJNExBAb64lVvbtSA0wYHepMTXbtqeiQ/OH/JDwRUAAPTVY9WI8OUjluIEAEUT2uGuocLxZEtLvgXqJO/X8GJVjlMqySoTOWhOpe/X8vTbfCniTlHOpS8CYQY3Zhgh3NL2Y8drrPYeigAug6flRB3EMgCEpcdjKJadcW601FAVqJZfZD40A9cGV36dnzOGMj8icXhBUZVg28vmrCTkOmtnEZKMY1x5IAcNAHtXz439uAFtWGB+wsmlpcEHCdxMeMFB9WSrcprlwhpJUaKqctCbSM+7JZFdfBHZdKK77smTfp2t3grrdVDg/uphNzMmCev0U7x+Z502XP0XK5jLNAThCd/8rV3j/t2zihUzsWj5NKaDpJc3BlSeUqJeK97FN5X0LN5Ov10osuydNoHP4fTezv0/T8NlDQ6gECuuzssl3skC1/KRvAYGfEuAk+7zaAfvDABekpN8DvF2dpO9CCPujtJYyrf2WAv9MgV/PLMr5a8o2+QAAAABJRU5ErkJggg==\" /></a>\n" +
            "                </div>");

    /**
     * Set once by the constructor and never reassigned, so every read of a constant returns the
     * same string for the life of the program.
     */
    private final String html;

    /**
     * Stores the literal exactly as given, with no trimming or escaping. Each constant is built
     * once when the enum class is initialised.
     */
    InterviewAiHtml(String html) {
        this.html = html;
    }

    /**
     * Returns the raw template each time. Constants containing %s still need String.format with
     * the matching number of arguments before the result is valid HTML. Constants without
     * specifiers can be appended directly. The returned string is immutable, so callers cannot
     * alter the template through it.
     */
    public String getHtml() {
        return html;
    }
}
// @formatter:on
