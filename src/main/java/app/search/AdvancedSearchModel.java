/*
 * Carries every field that any search result screen may need, grouped by the screen that reads
 * them, as one flat Serializable bean that travels in a Bundle under "search_object". Each setter
 * stores the reference it is given with no trimming, encoding or checks, so any encoding is the
 * caller's job: MainActivity URL-encodes searchGroup, searchHashTag and artistName before setting
 * them. Nearly every member is a String, including numbers, dates and ranges, and stays null until
 * set; only navSection (null until set) and forMosaic (false until set) differ.
 * MainActivity.onSearch reads searchType, searchGroup and serviceType to choose and prepare the
 * result screen.
 */
package app.search;

import java.io.Serializable;

import app.codes.NavSection;

/**
 * The search form's choices, handed to a result screen as "search_object". Each result screen puts
 * its own members into the path of /api/search/advancedsearchv2/; an unset member goes as "null".
 */
public final class AdvancedSearchModel implements Serializable {

    // Shared by several result screens
    private String searchType, searchText, country, city, state, color;
    /**
     * These three are separate from the search-prefixed members below: searchByQuery fills
     * artistName, while searchByTag fills searchHashTag and not hashTag.
     */
    private String gender, hashTag, artistName;
    // Artists (ArtistAppreciatedFragment)
    private String ageFrom, ageTo, zip, status, language;
    // Tiles and mosaics of the home feed (HomeFeedFragment)
    private String searchInk, searchCountry, searchGroup, searchAge, searchPrivacy, searchHashTag;
    /**
     * Of the search-prefixed members, MainActivity itself fills only searchGroup and
     * searchHashTag.
     */
    private String searchColor, searchCity, searchSurface, searchArtistName, searchMessageSender, searchFilter;
    /**
     * Kept as a String like the other dates and cursors here; the model never parses it, so its
     * format is whatever the caller puts in.
     */
    private String encodedLastDate;
    // Messages (MessageFragment)
    private String firstFilter, secondFilter, thirdFilter, fourthFilter, fifthFilter, sixthFilter;
    /**
     * The thirteen numbered filters differ only by name. The model gives them no meaning or order,
     * so the screen that fills and reads them decides which position holds which choice.
     */
    private String seventhFilter, eighthFilter, ninthFilter, tenthFilter, eleventhFilter, twelfthFilter;
    private String thirteenthFilter, pagingDate;
    // Step-outs (StepOutsFragment)
    private String age, messageSender, postedDate, sortBy, sortOrder, pageNumber;
    // Tangles (T3SearchFragment)
    private String period, tangle, zentangler, trends, texture, subject;
    private String palette, keywords, only, location, visualFx, sort;
    private String cursor;
    // Mosaics (MyMosaicsFragment)
    private String firstSegment, secondSegment, thirdSegment, fourthSegment, fifthSegment, sixthSegment;
    /**
     * Like the filters, the thirteen segments are numbered slots with no meaning given here.
     */
    private String seventhSegment, eighthSegment, ninthSegment, tenthSegment, eleventhSegment, twelfthSegment;
    private String thirteenthSegment;
    // Tiles (MyTileFragment)
    private String serviceType, courseRating, foodRating, foodClass, handicapRating, golfClubId;
    /**
     * The price bounds are Strings too, so nothing here checks that either is a number or that
     * lowerPriceRange is below upperPriceRange.
     */
    private String lowerPriceRange, upperPriceRange, single, userCheckbox;
    /**
     * Null until set. MainActivity.onSearch sets CREATE_EDIT_MOSAIC only when tiles are searched
     * from the mosaic editor; being an enum, it keeps the model serializable.
     */
    private NavSection navSection;
    /**
     * False until set. onSearch sets it together with navSection in the same mosaic-editor case,
     * so the two change together.
     */
    private boolean forMosaic;

    public String getSearchType() { return searchType; }
    /**
     * onSearch checks this before the group: "stepout" opens StepOutsFragment, "tangle" opens
     * T3SearchFragment, and any other value, null included, falls through to the searchGroup
     * lookup. searchByQuery also puts the encoded group here.
     */
    public void setSearchType(String searchType) { this.searchType = searchType; }
    public String getSearchText() { return searchText; }
    /**
     * onHashtagClick puts the raw hashtag here, without encoding, together with searchType
     * "stepout".
     */
    public void setSearchText(String searchText) { this.searchText = searchText; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }
    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender; }
    public String getHashTag() { return hashTag; }
    public void setHashTag(String hashTag) { this.hashTag = hashTag; }
    public String getArtistName() { return artistName; }
    public void setArtistName(String artistName) { this.artistName = artistName; }

    /**
     * ageFrom and ageTo are separate texts. No rule here ties them together, so an empty or
     * reversed range passes through unchanged.
     */
    public String getAgeFrom() { return ageFrom; }
    public void setAgeFrom(String ageFrom) { this.ageFrom = ageFrom; }
    public String getAgeTo() { return ageTo; }
    public void setAgeTo(String ageTo) { this.ageTo = ageTo; }
    public String getZip() { return zip; }
    public void setZip(String zip) { this.zip = zip; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getLanguage() { return language; }
    public void setLanguage(String language) { this.language = language; }

    public String getSearchInk() { return searchInk; }
    public void setSearchInk(String searchInk) { this.searchInk = searchInk; }
    public String getSearchCountry() { return searchCountry; }
    public void setSearchCountry(String searchCountry) { this.searchCountry = searchCountry; }
    public String getSearchGroup() { return searchGroup; }
    /**
     * onSearch compares this by exact string equality against the URL-encoded entries of the
     * search group array, so it must already be encoded when set. An unencoded or null group
     * matches no entry (index -1), and the search opens MyTileFragment.
     */
    public void setSearchGroup(String searchGroup) { this.searchGroup = searchGroup; }
    public String getSearchAge() { return searchAge; }
    public void setSearchAge(String searchAge) { this.searchAge = searchAge; }
    public String getSearchPrivacy() { return searchPrivacy; }
    public void setSearchPrivacy(String searchPrivacy) { this.searchPrivacy = searchPrivacy; }
    public String getSearchHashTag() { return searchHashTag; }
    /**
     * searchByTag sets this together with group entry 0 and then shows HomeFeedFragment directly.
     */
    public void setSearchHashTag(String searchHashTag) { this.searchHashTag = searchHashTag; }
    public String getSearchColor() { return searchColor; }
    public void setSearchColor(String searchColor) { this.searchColor = searchColor; }
    public String getSearchCity() { return searchCity; }
    public void setSearchCity(String searchCity) { this.searchCity = searchCity; }
    public String getSearchSurface() { return searchSurface; }
    public void setSearchSurface(String searchSurface) { this.searchSurface = searchSurface; }
    public String getSearchArtistName() { return searchArtistName; }
    public void setSearchArtistName(String searchArtistName) { this.searchArtistName = searchArtistName; }
    public String getSearchMessageSender() { return searchMessageSender; }
    public void setSearchMessageSender(String searchMessageSender) { this.searchMessageSender = searchMessageSender; }
    public String getSearchFilter() { return searchFilter; }
    public void setSearchFilter(String searchFilter) { this.searchFilter = searchFilter; }
    public String getEncodedLastDate() { return encodedLastDate; }
    public void setEncodedLastDate(String encodedLastDate) { this.encodedLastDate = encodedLastDate; }

    public String getFirstFilter() { return firstFilter; }
    public void setFirstFilter(String firstFilter) { this.firstFilter = firstFilter; }
    public String getSecondFilter() { return secondFilter; }
    public void setSecondFilter(String secondFilter) { this.secondFilter = secondFilter; }
    public String getThirdFilter() { return thirdFilter; }
    public void setThirdFilter(String thirdFilter) { this.thirdFilter = thirdFilter; }
    public String getFourthFilter() { return fourthFilter; }
    public void setFourthFilter(String fourthFilter) { this.fourthFilter = fourthFilter; }
    public String getFifthFilter() { return fifthFilter; }
    public void setFifthFilter(String fifthFilter) { this.fifthFilter = fifthFilter; }
    public String getSixthFilter() { return sixthFilter; }
    public void setSixthFilter(String sixthFilter) { this.sixthFilter = sixthFilter; }
    public String getSeventhFilter() { return seventhFilter; }
    public void setSeventhFilter(String seventhFilter) { this.seventhFilter = seventhFilter; }
    public String getEighthFilter() { return eighthFilter; }
    public void setEighthFilter(String eighthFilter) { this.eighthFilter = eighthFilter; }
    public String getNinthFilter() { return ninthFilter; }
    public void setNinthFilter(String ninthFilter) { this.ninthFilter = ninthFilter; }
    public String getTenthFilter() { return tenthFilter; }
    public void setTenthFilter(String tenthFilter) { this.tenthFilter = tenthFilter; }
    public String getEleventhFilter() { return eleventhFilter; }
    public void setEleventhFilter(String eleventhFilter) { this.eleventhFilter = eleventhFilter; }
    public String getTwelfthFilter() { return twelfthFilter; }
    public void setTwelfthFilter(String twelfthFilter) { this.twelfthFilter = twelfthFilter; }
    public String getThirteenthFilter() { return thirteenthFilter; }
    public void setThirteenthFilter(String thirteenthFilter) { this.thirteenthFilter = thirteenthFilter; }
    public String getPagingDate() { return pagingDate; }
    public void setPagingDate(String pagingDate) { this.pagingDate = pagingDate; }

    public String getAge() { return age; }
    public void setAge(String age) { this.age = age; }
    public String getMessageSender() { return messageSender; }
    public void setMessageSender(String messageSender) { this.messageSender = messageSender; }
    public String getPostedDate() { return postedDate; }
    public void setPostedDate(String postedDate) { this.postedDate = postedDate; }
    public String getSortBy() { return sortBy; }
    public void setSortBy(String sortBy) { this.sortBy = sortBy; }
    public String getSortOrder() { return sortOrder; }
    public void setSortOrder(String sortOrder) { this.sortOrder = sortOrder; }
    public String getPageNumber() { return pageNumber; }
    /**
     * One of several paging members, together with pagingDate, cursor and encodedLastDate, all
     * plain Strings. The model does no arithmetic on them, so moving to another page means setting
     * a new value.
     */
    public void setPageNumber(String pageNumber) { this.pageNumber = pageNumber; }

    public String getPeriod() { return period; }
    public void setPeriod(String period) { this.period = period; }
    public String getTangle() { return tangle; }
    public void setTangle(String tangle) { this.tangle = tangle; }
    public String getZentangler() { return zentangler; }
    public void setZentangler(String zentangler) { this.zentangler = zentangler; }
    public String getTrends() { return trends; }
    public void setTrends(String trends) { this.trends = trends; }
    public String getTexture() { return texture; }
    public void setTexture(String texture) { this.texture = texture; }
    public String getSubject() { return subject; }
    public void setSubject(String subject) { this.subject = subject; }
    public String getPalette() { return palette; }
    public void setPalette(String palette) { this.palette = palette; }
    public String getKeywords() { return keywords; }
    public void setKeywords(String keywords) { this.keywords = keywords; }
    public String getOnly() { return only; }
    public void setOnly(String only) { this.only = only; }
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    public String getVisualFx() { return visualFx; }
    public void setVisualFx(String visualFx) { this.visualFx = visualFx; }
    public String getSort() { return sort; }
    public void setSort(String sort) { this.sort = sort; }
    public String getCursor() { return cursor; }
    public void setCursor(String cursor) { this.cursor = cursor; }

    public String getFirstSegment() { return firstSegment; }
    public void setFirstSegment(String firstSegment) { this.firstSegment = firstSegment; }
    public String getSecondSegment() { return secondSegment; }
    public void setSecondSegment(String secondSegment) { this.secondSegment = secondSegment; }
    public String getThirdSegment() { return thirdSegment; }
    public void setThirdSegment(String thirdSegment) { this.thirdSegment = thirdSegment; }
    public String getFourthSegment() { return fourthSegment; }
    public void setFourthSegment(String fourthSegment) { this.fourthSegment = fourthSegment; }
    public String getFifthSegment() { return fifthSegment; }
    public void setFifthSegment(String fifthSegment) { this.fifthSegment = fifthSegment; }
    public String getSixthSegment() { return sixthSegment; }
    public void setSixthSegment(String sixthSegment) { this.sixthSegment = sixthSegment; }
    public String getSeventhSegment() { return seventhSegment; }
    public void setSeventhSegment(String seventhSegment) { this.seventhSegment = seventhSegment; }
    public String getEighthSegment() { return eighthSegment; }
    public void setEighthSegment(String eighthSegment) { this.eighthSegment = eighthSegment; }
    public String getNinthSegment() { return ninthSegment; }
    public void setNinthSegment(String ninthSegment) { this.ninthSegment = ninthSegment; }
    public String getTenthSegment() { return tenthSegment; }
    public void setTenthSegment(String tenthSegment) { this.tenthSegment = tenthSegment; }
    public String getEleventhSegment() { return eleventhSegment; }
    public void setEleventhSegment(String eleventhSegment) { this.eleventhSegment = eleventhSegment; }
    public String getTwelfthSegment() { return twelfthSegment; }
    public void setTwelfthSegment(String twelfthSegment) { this.twelfthSegment = twelfthSegment; }
    public String getThirteenthSegment() { return thirteenthSegment; }
    public void setThirteenthSegment(String thirteenthSegment) { this.thirteenthSegment = thirteenthSegment; }

    public String getServiceType() { return serviceType; }
    /**
     * For a tile search started from the mosaic editor, onSearch sets "mosaicscrolltile" here only
     * when this is still null, so a value the form already chose is kept.
     */
    public void setServiceType(String serviceType) { this.serviceType = serviceType; }
    public String getCourseRating() { return courseRating; }
    public void setCourseRating(String courseRating) { this.courseRating = courseRating; }
    public String getFoodRating() { return foodRating; }
    public void setFoodRating(String foodRating) { this.foodRating = foodRating; }
    public String getFoodClass() { return foodClass; }
    public void setFoodClass(String foodClass) { this.foodClass = foodClass; }
    public String getHandicapRating() { return handicapRating; }
    public void setHandicapRating(String handicapRating) { this.handicapRating = handicapRating; }
    public String getGolfClubId() { return golfClubId; }
    public void setGolfClubId(String golfClubId) { this.golfClubId = golfClubId; }
    public String getLowerPriceRange() { return lowerPriceRange; }
    public void setLowerPriceRange(String lowerPriceRange) { this.lowerPriceRange = lowerPriceRange; }
    public String getUpperPriceRange() { return upperPriceRange; }
    public void setUpperPriceRange(String upperPriceRange) { this.upperPriceRange = upperPriceRange; }
    public String getSingle() { return single; }
    public void setSingle(String single) { this.single = single; }
    public String getUserCheckbox() { return userCheckbox; }
    public void setUserCheckbox(String userCheckbox) { this.userCheckbox = userCheckbox; }

    public NavSection getNavSection() { return navSection; }
    /**
     * Stores the enum constant as given; null clears it.
     */
    public void setNavSection(NavSection navSection) { this.navSection = navSection; }
    public boolean isForMosaic() { return forMosaic; }
    public void setForMosaic(boolean forMosaic) { this.forMosaic = forMosaic; }
}
